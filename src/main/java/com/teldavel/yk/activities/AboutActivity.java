/*
 * Shows an about screen with the app version, rows that open web documents or other screens, and a
 * dialog for reordering cinemas. onCreate wires everything. Tapping the cinema row fetches the
 * location list through NetRequest and parses the XML into the index-paired lists cinemaNameList
 * and cinemaIdList. It then reorders both lists to follow the comma-separated id order saved in
 * shared preferences and shows them in a drag-and-drop list. The drop and remove listeners keep
 * the id list in step with the adapter, and pressing back in the dialog writes the current id
 * order back to preferences.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.adapters.DragAndDropAdapter;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.DragAndDropListView;
import com.teldavel.yk.utils.DragListener;
import com.teldavel.yk.utils.DropListener;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.RemoveListener;
import com.teldavel.yk.utils.SlidingMenuDrawer;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class AboutActivity extends ActionBarActivity {
	SlidingMenuDrawer slidingmenu;
	DragAndDropListView cinemaListView;
	Dialog sortCinemaDialog;
	/**
	 * Entry i of this list and entry i of cinemaIdList describe the same cinema. Parsing and the
	 * saved-order pass change both lists together, while the drop and remove listeners change ids
	 * here and pass the same move to the adapter.
	 */
	ArrayList<String> cinemaNameList = new ArrayList<String>();
	ArrayList<String> cinemaIdList = new ArrayList<String>();
	DragListener cinemaDragListener;
	DropListener cinemaDropListener;
	RemoveListener cinemaRemoveListener;
	
	/**
	 * Looks up this app's own PackageInfo and returns null, after logging, when the package
	 * manager reports NameNotFoundException.
	 */
	private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("yourTagHere", e.getMessage());
        }
        return pi;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // When a launcher tap starts this activity on top of an existing task, the duplicate
            // is closed; finish() only marks it to close, so the rest of onCreate still runs.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }
            
            // The theme is set before super.onCreate and setContentView so that the inflated views
            // pick it up.
            setTheme(R.style.GSCTheme);
            super.onCreate(savedInstanceState);
            System.gc();
            setContentView(R.layout.activity_about);
            
            slidingmenu = new SlidingMenuDrawer(AboutActivity.this, 6);
            slidingmenu.init();
            
            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.black)));
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater actionBarInflator = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View actionBarView = actionBarInflator.inflate(
                    R.layout.actionbar_two_button_layout, null);
            actionBar.setCustomView(actionBarView);
            
            TextView actionBarTitle = (TextView) actionBarView
                    .findViewById(R.id.actionbarTitle);
            actionBarTitle.setText("Silver Reel Theatres");

            ImageButton actionBarDrawerBtn = (ImageButton) actionBarView
                    .findViewById(R.id.actionbarDrawerBtn);
            actionBarDrawerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	slidingmenu.toggle();
                }
            });
            
            TextView developerHeaderTxt = (TextView) findViewById(R.id.developerHeaderTxt);
            // Shows "v" followed by versionName from getPackageInfo.
            developerHeaderTxt.setText("v"+getPackageInfo().versionName);
            
            RelativeLayout websiteLayout = (RelativeLayout) findViewById(R.id.webSiteLayout);
			// Each document row opens its URL in whatever app handles ACTION_VIEW, then sends a
			// distinct tag through Analytic.
			websiteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://www.silverreel.example/";
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse(url));
					startActivity(intent);
					new Analytic(AboutActivity.this).execute("About_GSCWebsite");
				}
			});
			
			RelativeLayout policyLayout = (RelativeLayout) findViewById(R.id.policyLayout);
			policyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://docs.google.com/viewer?url=http%3A%2F%2Fmobile.silverreel.example%2FMobile%2FAUP.rtf";
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse(url));
					startActivity(intent);
					new Analytic(AboutActivity.this).execute("About_GSCAUP");
				}
			});

			RelativeLayout tncLayout = (RelativeLayout) findViewById(R.id.tncLayout);
			tncLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://docs.google.com/viewer?url=http%3A%2F%2Fmobile.silverreel.example%2FMobile%2FTC.rtf";
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse(url));
					startActivity(intent);
					new Analytic(AboutActivity.this).execute("About_GSCTnC");
				}
			});
            
			RelativeLayout advertiseLayout = (RelativeLayout) findViewById(R.id.advertiseLayout);
			advertiseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AboutActivity.this, AdvertiseActivity.class);
					startActivity(i);
				}
			});
			
			RelativeLayout customerServiceLayout = (RelativeLayout) findViewById(R.id.customerServiceLayout);
			customerServiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AboutActivity.this, CustomerServiceActivity.class);
					startActivity(i);
				}
			});
			
            RelativeLayout exitLayout = (RelativeLayout) findViewById(R.id.exitLayout);
			exitLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AboutActivity.this,SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("exit", true);
					startActivity(i);
				}
			});
			// The row keeps its handler but is hidden, so it cannot be tapped; its action matches
			// the YES button in onKeyDown.
			exitLayout.setVisibility(View.GONE);
			
            // Moves the dragged id from position from to position to by shifting the ids in
            // between one step. Example: ids [a,b,c,d] with from=1 and to=3 hold b, shift c and d
            // left, and store b at 3, giving [a,c,d,b].
            this.cinemaDropListener =
				new DropListener() {
					public void onDrop(int from, int to) {
					      System.out.println("dragndrop "+from+" "+cinemaIdList.get(from)+cinemaNameList.get(from)+" "+to+" "+cinemaIdList.get(to)+cinemaNameList.get(to));
					      if(from<to){
					    	  String temp = cinemaIdList.get(from);
					    	  for(int i=from;i<to;i++){
					    		  cinemaIdList.set(i, cinemaIdList.get(i+1));
					    	  }
					    	  cinemaIdList.set(to,temp);
					      }else{
					    	  String temp = cinemaIdList.get(from);
					    	  for(int i=from;i>to;i--){
					    		  cinemaIdList.set(i, cinemaIdList.get(i-1));
					    	  }
					    	  cinemaIdList.set(to,temp);
					      }
					      // The ids are already moved; the same move goes to the adapter and the
					      // rows are redrawn. If the adapter is not a DragAndDropAdapter, only the
					      // id list changes.
					      ListAdapter adapter = cinemaListView.getAdapter();
					      if (adapter instanceof DragAndDropAdapter) {
					    	  ((DragAndDropAdapter)adapter).onDrop(from, to);
					    	  cinemaListView.invalidateViews();
					      }
					}
				};
				
			this.cinemaRemoveListener =
				new RemoveListener() {
					// The adapter removes the name and cinemaIdList the id, so the two lists stay
					// paired by index.
					public void onRemove(int which) {
					      ListAdapter adapter = cinemaListView.getAdapter();
					      if (adapter instanceof DragAndDropAdapter) {
					    	  ((DragAndDropAdapter)adapter).onRemove(which);
					    	  cinemaIdList.remove(which);
					    	  cinemaListView.invalidateViews();
					      }
					}
				};
				
          
            // Marks the dragged row while it moves. onStartDrag hides it, paints it orange and
            // hides its sort icon, and onStopDrag undoes each step.
            this.cinemaDragListener = new DragListener() {
				int backgroundColor = getResources().getColor(R.color.orange);
				int defaultBackgroundColor;
				
				@Override
				public void onDrag(int x, int y, ListView listView) {
				}

				@Override
				public void onStartDrag(View itemView) {
					itemView.setVisibility(View.INVISIBLE);
					// The previous color is kept in this field before it is overwritten, so that
					// onStopDrag can put it back.
					defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
					itemView.setBackgroundColor(backgroundColor);
					ImageView iv = (ImageView)itemView.findViewById(R.id.sortImage);
					if(iv!=null){
						iv.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onStopDrag(View itemView) {
					itemView.setVisibility(View.VISIBLE);
					itemView.setBackgroundColor(defaultBackgroundColor);
					ImageView iv = (ImageView)itemView.findViewById(R.id.sortImage);
					if(iv!=null){
						iv.setVisibility(View.VISIBLE);
					}
				}
				
			};	
            
            // The dialog is built once here and reused on every tap of the cinema row, which only
            // refreshes its list.
            sortCinemaDialog = new Dialog(this);
            sortCinemaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sortCinemaDialog.setContentView(R.layout.layout_cinema_sorting_dialog);
            TextView sortCinemaHeaderTxt = (TextView) sortCinemaDialog.findViewById(R.id.headerDialog);
            sortCinemaHeaderTxt.setText("Cinema Sorting");
            // Saves the current cinema order when the dialog is closed with back
            sortCinemaDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Joins the ids in their current order with commas. Example: [12,7,30] becomes
                    // "12,7,30,", and the trailing comma is trimmed. An empty list saves "".
                    // Returning false leaves the key event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && sortCinemaDialog.isShowing()) {
                        System.out.println("BACK");
                        String tempPosition = "";
                        sortCinemaDialog.dismiss();
                        for(int i=0;i<cinemaIdList.size();i++){
                        	System.out.println(cinemaIdList.get(i));
                        	tempPosition = tempPosition + cinemaIdList.get(i) + ",";
                        }
                        if (tempPosition.length() > 0) {
                            tempPosition = tempPosition.substring(0, tempPosition.length() - 1);
                        }
    					SharedPreferences settings = getSharedPreferences("GSCMyPrefsFile",Context.MODE_PRIVATE);
    					SharedPreferences.Editor editor = settings.edit();
    					editor.putString("gscsortcinema",tempPosition);
    					editor.commit();
                    }
                    return false;
                }
            });
			
			RelativeLayout cinemaLayout = (RelativeLayout) findViewById(R.id.cinemaLayout);
			cinemaLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cinemaListView is assigned only here, and the drop and remove listeners read
					// it, so they depend on the row having been tapped.
					cinemaListView = (DragAndDropListView) sortCinemaDialog.findViewById(R.id.cinemaSortListView);
					cinemaListView.setSelector(new ColorDrawable(getResources()
				            .getColor(R.color.transparent)));
					cinemaListView.setDropListener(cinemaDropListener);
					cinemaListView.setRemoveListener(cinemaRemoveListener);
					cinemaListView.setDragListener(cinemaDragListener);
					
					// The cancelable loading dialog stays up until one of the three NetRequest
					// callbacks dismisses it.
					final ProgressDialog loadingDialog = new ProgressDialog(AboutActivity.this);
			        loadingDialog.setCancelable(true);
			        loadingDialog.setMessage("Loading...");
			        loadingDialog.show();
					NetRequest nr = new NetRequest(AboutActivity.this);
					nr.execute(FinalVar.URI_EPAYMENT_LOCATION);
					nr.setOnSuccessListener( new NetRequest.OnSuccessListener() {
						
						@Override
						public void doSuccess(String result) {
							Log.i("Cinema Web Service",result);
							RootElement root = new RootElement("locations");
							Element entry = root.getChild("location");
							// Each <location> start tag under <locations> adds its name and value
							// attributes as one pair. An absent attribute adds null, which keeps
							// the two lists paired.
							entry.setStartElementListener(new StartElementListener() {

								@Override
								public void start(Attributes attributes) {
									cinemaNameList.add(attributes.getValue("name"));
									cinemaIdList.add(attributes.getValue("value"));
									
								}
							});
							
							try{
								// Both lists are cleared so that a repeated tap does not append a
								// second copy. A parse error is only printed, and any pairs added
								// before it stay.
								cinemaNameList.clear();
								cinemaIdList.clear();
								Xml.parse(result, root.getContentHandler());
							}catch(Exception e){
								e.printStackTrace();
							}
							
							SharedPreferences prefs = getSharedPreferences("GSCMyPrefsFile",Context.MODE_PRIVATE);
							String cinemaSorting = prefs.getString("gscsortcinema", "");
							
							// Moves each saved id into slot i by swapping it with its current
							// position, and swaps names in step. Example: loaded [A,B,C] with
							// saved "C,A" finds C at 2, giving [C,B,A], then finds A at 2, giving
							// [C,A,B].
							if(!cinemaSorting.equals("")){
								Log.i("Cinema Sorting List",cinemaSorting);
								String[] splitFaveCinema = cinemaSorting.split(",");
								
								// Reorders the loaded cinemas to follow the saved order
								for(int i=0,len = splitFaveCinema.length;i<len;i++){
									Log.i("Split Cinema List", splitFaveCinema[i]);
									
									// The scan starts at i so that slots already filled by earlier
									// saved ids are not disturbed. A saved id that was not loaded
									// causes no swap.
									for(int y=i,ylen=cinemaIdList.size();y<ylen;y++){
										if(splitFaveCinema[i].equals(cinemaIdList.get(y))){
											String temp = cinemaIdList.get(i);
									    	cinemaIdList.set(i, cinemaIdList.get(y));
									    	cinemaIdList.set(y, temp);
									    	
									    	temp = cinemaNameList.get(i);
									    	cinemaNameList.set(i, cinemaNameList.get(y));
									    	cinemaNameList.set(y, temp);
										}
									}
								}
							}
							
							// The adapter is given only the names; the ids stay in cinemaIdList,
							// paired by index.
							DragAndDropAdapter cinemaSortingAdapter = new DragAndDropAdapter(
					    			AboutActivity.this,
					    		          new int[] { R.layout.list_cinema_sorting },
					    		          new int[] { R.id.cinemaTxt },
					    		          cinemaNameList);
							
							cinemaListView.setAdapter(cinemaSortingAdapter);
							
							loadingDialog.dismiss();
							
							sortCinemaDialog.show();
						}
						
						@Override
						public void doError() {
							// RETRY restarts this screen by launching its own intent and
							// finishing. CANCEL opens HistoryActivity and finishes.
							loadingDialog.dismiss();
							final AlertDialog alertDialog = new AlertDialog.Builder(AboutActivity.this)
									.create();
							alertDialog.setTitle("");
							alertDialog.setMessage("Network connection error");
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialog.dismiss();
												startActivity(getIntent());
												finish();
										}
									});
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialog.dismiss();
											Intent i = new Intent(
													AboutActivity.this,
													HistoryActivity.class);
											startActivity(i);
											finish();
										}
									});
							alertDialog.show();
						}

						@Override
						public void doServerError() {
							// Handles a server error exactly like a connection error: the same
							// message and the same RETRY and CANCEL actions.
							loadingDialog.dismiss();
							final AlertDialog alertDialog = new AlertDialog.Builder(AboutActivity.this)
									.create();
							alertDialog.setTitle("");
							alertDialog.setMessage("Network connection error");
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialog.dismiss();
												startActivity(getIntent());
												finish();
										}
									});
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialog.dismiss();
											Intent i = new Intent(
													AboutActivity.this,
													HistoryActivity.class);
											startActivity(i);
											finish();
										}
									});
							alertDialog.show();
						}
					});
				}
			});
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeated key events and all other keys go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			if(slidingmenu.isMenuShowing()){
				slidingmenu.showContent();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AboutActivity.this);
				
				builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				
				AlertDialog alertDialog = builder.create();
				alertDialog.setTitle("Exit");
				alertDialog.setMessage("Are you sure?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// YES sends the user to SplashActivity with CLEAR_TOP and the
								// "exit" extra; this activity does not call finish itself.
								Intent i = new Intent(AboutActivity.this,SplashActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("exit", true);
								startActivity(i);
							}
						});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		// Returning true consumes the back press, so the default back behavior, which would close
		// this activity, does not run.
		return true;
	}
}
