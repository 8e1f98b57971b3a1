package com.zoho.livechat.android;

import android.util.Log;

/**
 * Stand-in for Zoho SalesIQ Mobilisten's live chat (com.zoho.salesiq:mobilisten, not served here,
 * and it needs Zoho's servers and app keys). There is no chat service to open: show() only logs,
 * and the launcher visibility is kept in memory.
 */
public class ZohoLiveChat {

    public static class Chat {
        public static void show() {
            Log.i("ZohoLiveChat", "live chat is not available here");
        }
    }

    public static class Conversation {
        private static boolean visible;

        public static void setVisibility(boolean visibility) {
            visible = visibility;
        }
    }
}
