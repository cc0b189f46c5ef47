/*
 * Nested field structure for an inbox response: a wrapper with status strings and a version, a
 * list of messages that can each carry a button and a link, and a popup list of row-id and
 * display-sequence pairs. All nested types are inner classes, not static ones.
 */
package com.teldavel.yk.data;

import java.util.ArrayList;

public class Messages {

	public WrapperMessages msgs;

	public class WrapperMessages {
		public String rsp;
		public String rtx;
		public String ver;
		public ArrayList<Message> msg;
		public Popup popup;

		public class Popup {
			public ArrayList<Pup> pup;
		}

		public class Pup {
			public String IBX_ROW_ID;
			public String IBX_DISP_SEQ;
		}

		public class Message {
			public String id;
			public String sta;
			public String read;
			public String typ;
			public String img;
			public String ttl;
			public String txt;
			public String to;
			public String end;
			public Button btn;
			public Link link;
			public int position;
		}

		public class Link {
			public String url;
			public String txt;
		}

		public class Button {
			public String typ;
			public String txt;
			public String code;
		}

	}
}
