/*
 * Delivers one HttpGetThread result to a listener on the main looper. Request types 6 and 9, and a
 * null listener map, are never delivered. When a listener is registered for the request's type, it
 * gets the result once, after debug logging for types 1 to 5, and its entry is then removed, so a
 * later request of that type needs a new registration. With no listener for the type, every
 * registered listener receives the result and none is removed. Any exception, including one thrown
 * by a listener, is swallowed.
 */
package com.igaworks.displayad.http;

import com.igaworks.displayad.common.Logger;
import com.igaworks.displayad.interfaces.NetResponseListener;

import java.util.Iterator;

class ResponseDispatcher implements Runnable {

	/**
	 * Type, response, url, spotKey and timedOut are read straight from this finished thread.
	 */
	final HttpGetThread requestThread;


	ResponseDispatcher(HttpGetThread requestThread) {
		this.requestThread = requestThread;

	}

	@Override
	public void run() {
		try {
			if (requestThread.requestType != 6 && requestThread.requestType != 9  && requestThread.manager.listeners != null) {

				NetResponseListener listener = requestThread.manager.listeners
						.get(requestThread.requestType);

				
				// Fallback: a type-11 result with listeners only under 1 and 2 reaches both, and
				// the early return skips the removal below.
				if (listener == null) {
					Iterator<Integer> itor = requestThread.manager.listeners.keySet().iterator();
					while (itor.hasNext()) {
						listener = requestThread.manager.listeners.get(itor.next());
						listener.onNetResponseListener(requestThread.requestType, requestThread.response, requestThread.spotKey, requestThread.timedOut);
					}
					return;
				}
				
				// Only types 1 to 5 are logged; the blocks differ only in their label, and the
				// type-3 block has no leading separator.
				if( requestThread.requestType == 1 ){
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
					Logger.log("GetHttpThread", "GET_BANNER", 3, false);
					Logger.log("GetHttpThread", "SpotKey : " + requestThread.spotKey, 3, false);
					Logger.log("GetHttpThread", "Context Info : " + requestThread.manager.context.toString(), 3, false);
					Logger.log("GetHttpThread", "url = " + requestThread.url, 3, false);
					Logger.log("GetHttpThread", "timeout = " + requestThread.timedOut + ", httpResponseString = " + requestThread.response, 3, false);
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
				}
				if( requestThread.requestType == 2 ){
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
					Logger.log("GetHttpThread", "GET_INTERSTITIAL", 3, false);
					Logger.log("GetHttpThread", "SpotKey : " + requestThread.spotKey, 3, false);
					Logger.log("GetHttpThread", "Context Info : " + requestThread.manager.context.toString(), 3, false);
					Logger.log("GetHttpThread", "url = " + requestThread.url, 3, false);
					Logger.log("GetHttpThread", "timeout = " + requestThread.timedOut + ", httpResponseString = " + requestThread.response, 3, false);
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
				}
				if( requestThread.requestType == 5 ){
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
					Logger.log("GetHttpThread", "GET_LANDSCAPE_ENDING_AD", 3, false);
					Logger.log("GetHttpThread", "SpotKey : " + requestThread.spotKey, 3, false);
					Logger.log("GetHttpThread", "Context Info : " + requestThread.manager.context.toString(), 3, false);
					Logger.log("GetHttpThread", "url = " + requestThread.url, 3, false);
					Logger.log("GetHttpThread", "timeout = " + requestThread.timedOut + ", httpResponseString = " + requestThread.response, 3, false);
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
				}
				if( requestThread.requestType == 3 ){
					Logger.log("GetHttpThread", "GET_POPUP_AD", 3, false);
					Logger.log("GetHttpThread", "SpotKey : " + requestThread.spotKey, 3, false);
					Logger.log("GetHttpThread", "Context Info : " + requestThread.manager.context.toString(), 3, false);
					Logger.log("GetHttpThread", "url = " + requestThread.url, 3, false);
					Logger.log("GetHttpThread", "timeout = " + requestThread.timedOut + ", httpResponseString = " + requestThread.response, 3, false);
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
				}
				if( requestThread.requestType == 4 ){
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
					Logger.log("GetHttpThread", "GET_PORTRAIT_ENDING_AD", 3, false);
					Logger.log("GetHttpThread", "SpotKey : " + requestThread.spotKey, 3, false);
					Logger.log("GetHttpThread", "Context Info : " + requestThread.manager.context.toString(), 3, false);
					Logger.log("GetHttpThread", "url = " + requestThread.url, 3, false);
					Logger.log("GetHttpThread", "timeout = " + requestThread.timedOut + ", httpResponseString = " + requestThread.response, 3, false);
					Logger.log("GetHttpThread", "----------------------------------", 3, false);
				}
				// The listener is called before its entry is removed, so a listener that registers
				// again for the same type inside this callback loses that registration too.
				listener.onNetResponseListener(requestThread.requestType,
						requestThread.response, requestThread.spotKey, requestThread.timedOut);
				requestThread.manager.listeners.remove(Integer.valueOf(requestThread.requestType));
			}

		} catch (Exception e) {
			
		}

	}

}
