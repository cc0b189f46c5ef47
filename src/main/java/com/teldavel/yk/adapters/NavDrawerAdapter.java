/*
 * Binds a navigation drawer list in which items can be hidden without removing them from the
 * backing array. Each item has a flag in hidden, and every visible position is turned into a real
 * index through getRealPosition before anything is looked up. getView works in real indices: it
 * picks the label from values, and the icon from the on or off TypedArray depending on
 * highlighted. Real index 0 also shows an inbox block with four tappable sub-entries and two badge
 * counts taken from GSCApplication. The login status is read from SharedPreferences by checkLogin
 * when the adapter is constructed.
 */
package com.teldavel.yk.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavel.yk.GSCApplication;
import com.teldavel.yk.R;
import com.teldavel.yk.activities.HistoryActivity;
import com.teldavel.yk.activities.InboxPromotionActivity;

public class NavDrawerAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final String[] values;
	/**
	 * Both icon arrays are indexed by real item index: the on array is used for the highlighted
	 * row and the off array for every other row.
	 */
	TypedArray arrImageListOff, arrImageListOn;
	String[] items;
	
	SharedPreferences settings;
	public static final String MYPERFERENCES = "MyPrefs";
	/**
	 * Holds the stored "status" preference, or an empty string when none is stored, as read by the
	 * latest checkLogin call.
	 */
	private String Status="";
	/**
	 * Compared against real indices, so the default -1 matches no row; the values -12, -10 and -9
	 * instead highlight one sub-entry of the inbox block.
	 */
	int highlighted = -1;
	
	//To exclude hidden list items
	boolean[] hidden = null;
	/**
	 * Overrides the ArrayAdapter count so the list asks only for visible positions; for example,
	 * 11 items with 2 hidden gives 9.
	 */
	public int getCount()
	{
		//return num shown elements
		return items.length-getHiddenCount();
	}
	private int getHiddenCount()
	{
		int hCnt = 0;
		for (int i=0;i<items.length;i++){
			if (hidden[i] == true) hCnt++;
		}
		return hCnt;
	}
	public void hide(int position)
	{
		// Takes a visible position and converts it to a real index before setting the flag; the
		// notifications make the list query getCount and getView again.
		hidden[getRealPosition(position)] = true;
		this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
	}
	/**
	 * A hidden item has no visible position, so here the position is the real index in items.
	 */
	public void unHide(int position)
	{
		hidden[position] = false;
		this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
	}
	/**
	 * Maps a visible position to its index in items. Example: hidden = {F,T,F,F} and position 1
	 * gives one hidden flag at or before index 1; the walk then reaches index 2, which is visible,
	 * so it returns 2, matching the visible order 0, 2, 3.
	 */
	private int getRealPosition(int position)
	{
		int rp=0;
		int hElements = getHiddenCountUpTo(position);
		// skip forward until as many visible items as hidden ones have been passed
		while(hElements>0)
		{
			rp++;
			if (!hidden[position+rp]) hElements--;
		}
		return position+rp;
	}
	private int getHiddenCountUpTo(int location)
	{
		int cnt = 0;
		// The loop bound is inclusive, and location is the visible position, not a real index.
		for (int i=0;i<=location;i++)
		{
			if (hidden[i]) cnt++;
		}
		return cnt;
	}
	
	public NavDrawerAdapter(Context context, int textViewResourceId, String[] objects, TypedArray arrImageOff, TypedArray arrImageOn) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.values = objects;
		this.items = objects;
		this.arrImageListOff = arrImageOff;
		this.arrImageListOn = arrImageOn;
		checkLogin();
		// All items start out visible, and hidden keeps the same length as items, which all the
		// index arithmetic above relies on.
		hidden = new boolean[objects.length];
		for (int i=0;i<objects.length;i++) hidden[i]=false;
	}
	/**
	 * Same as the first constructor, but also sets the real index of the row to highlight.
	 */
	public NavDrawerAdapter(Context context, int textViewResourceId, String[] objects, TypedArray arrImageOff, TypedArray arrImageOn, int highlighted) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.values = objects;
		this.arrImageListOff = arrImageOff;
		this.arrImageListOn = arrImageOn;
		this.highlighted = highlighted;
		checkLogin();
		items = objects;
		hidden = new boolean[objects.length];
		for (int i=0;i<objects.length;i++) hidden[i]=false;
	}
	
	public void checkLogin() {
		
		// The editor is committed with no changes, so only the read matters; Status changes only
		// when checkLogin runs again.
		settings = context.getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = settings.edit();
		editor1.commit();
		Status = settings.getString("status", "");
		
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no colours or
        // listeners carry over from another row.
        View rowView = inflater.inflate(R.layout.nav_drawer_item, parent, false);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.nav_drawer_item_image);
        LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.nav_drawer_item_layout);
        TextView textView = (TextView) rowView.findViewById(R.id.nav_drawer_item_txt);

        View v_inbox = rowView.findViewById(R.id.inbox);
        
		// From here on, position is the real index, so the checks against 0, highlighted and 10
		// and the lookups in values and the TypedArrays all use real indices.
		position = getRealPosition(position);
        if (position == 0)
        {
        	v_inbox.setVisibility(View.VISIBLE);
        	
            // Sub-entry 1 opens InboxPromotionActivity with type "A", entry 2 opens
            // HistoryActivity, entry 3 opens InboxPromotionActivity with type "P", and entry 4
            // only shows a toast.
            v_inbox.findViewById(R.id.nav_drawer_item_layout1).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(context, InboxPromotionActivity.class);
	    			intent.putExtra("type", "A");
	    			context.startActivity(intent);
    			}
    		});
    		
    		v_inbox.findViewById(R.id.nav_drawer_item_layout2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, HistoryActivity.class);
                    context.startActivity(intent);
				}
			});
    		
    		v_inbox.findViewById(R.id.nav_drawer_item_layout3).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {

    				Intent intent = new Intent(context, InboxPromotionActivity.class);
    				intent.putExtra("type", "P");
    				context.startActivity(intent);
    			}
    		});
    		
    		v_inbox.findViewById(R.id.nav_drawer_item_layout4).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show();
    			}
    		});
    		
    		TextView count1 = (TextView) v_inbox.findViewById(R.id.nav_drawer_item_count1);
    		TextView count3 = (TextView) v_inbox.findViewById(R.id.nav_drawer_item_count3);
    		
    		GSCApplication gsc_app = (GSCApplication) context.getApplicationContext(); 
    		
    		// A count of 0 or less gives empty text, 1 to 9 shows the number, and anything above 9
    		// shows "9+"; for example, 3 gives "3" and 12 gives "9+". The counts are read only
    		// when the row is bound.
    		count1.setText(gsc_app.totalAnnouncement <= 0 ? "" : (gsc_app.totalAnnouncement <= 9 ? gsc_app.totalAnnouncement+"":"9+"));
    		count3.setText(gsc_app.totalPromotion <= 0 ? "" : (gsc_app.totalPromotion <= 9 ? gsc_app.totalPromotion+"":"9+"));
    		
    		// INVISIBLE rather than GONE keeps the badge's space in the layout when there is
    		// nothing to show.
    		count1.setVisibility(gsc_app.totalAnnouncement <= 0 ? View.INVISIBLE : View.VISIBLE);
    		count3.setVisibility(gsc_app.totalPromotion <= 0 ? View.INVISIBLE : View.VISIBLE);
    		
        }
        else {
        	v_inbox.setVisibility(View.GONE);	
        }

        if(position == highlighted){
        	// getResourceId returns the -1 default when the array has no resource at this index.
        	imageView.setImageResource(arrImageListOn.getResourceId(position, -1));
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
            textView.setTextColor(context.getResources().getColor(R.color.black));
        }
        else{
        	// Non-highlighted rows get the list background and white text set back explicitly.
        	linearLayout.setBackgroundResource(R.drawable.drawer_list_background);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            // When the status is "Successful", real index 10 (Log out) gets the fixed logout icon
            // instead of the off image from the array.
            if (Status.equalsIgnoreCase("Successful")) {
            	
                if (position == 10) {                	
            		imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.sideicon_logout_off));
                	
                } else {

                	imageView.setImageResource(arrImageListOff.getResourceId(position, -1));
                }
                
            } else {

            	imageView.setImageResource(arrImageListOff.getResourceId(position, -1));
            }

            Log.v("NavDrawer", highlighted+"");
            // This runs for every non-highlighted row, but v_inbox is visible only in real row 0.
            // -12 styles the second sub-entry (the HistoryActivity one), -10 the first, and -9 the
            // third.
            if (highlighted == -12) {

            	((ImageView) v_inbox.findViewById(R.id.nav_drawer_item_image2)).setImageResource(R.drawable.announcements_b2x);
				v_inbox.findViewById(R.id.nav_drawer_item_layout2).setBackgroundColor(context.getResources().getColor(R.color.orange));
				((TextView) v_inbox.findViewById(R.id.nav_drawer_item_txt2)).setTextColor(context.getResources().getColor(R.color.black));
				
			} else if (highlighted == -10) {
				
				((ImageView) v_inbox.findViewById(R.id.nav_drawer_item_image1)).setImageResource(R.drawable.announcements_b2x);
				v_inbox.findViewById(R.id.nav_drawer_item_layout1).setBackgroundColor(context.getResources().getColor(R.color.orange));
				((TextView) v_inbox.findViewById(R.id.nav_drawer_item_txt1)).setTextColor(context.getResources().getColor(R.color.black));
				
			} else if (highlighted == -9) {
				
				((ImageView) v_inbox.findViewById(R.id.nav_drawer_item_image3)).setImageResource(R.drawable.promotions_b2x);
				v_inbox.findViewById(R.id.nav_drawer_item_layout3).setBackgroundColor(context.getResources().getColor(R.color.orange));
				((TextView) v_inbox.findViewById(R.id.nav_drawer_item_txt3)).setTextColor(context.getResources().getColor(R.color.black));
			}	
        }
        
        // The label is looked up by real index, so it stays paired with the icon chosen above.
        textView.setText(values[position]);
        return rowView;
    }

}
