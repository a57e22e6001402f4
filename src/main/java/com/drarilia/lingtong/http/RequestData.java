/*
 * Wraps one request (URL, params, an optional dialog and a result Handler with a reply tag) and
 * sends it through AbbcRequestClient as GET, POST or signed POST. The three sending methods share
 * one contract. When there is no network, a toast is shown and the tag is sent at once with "".
 * Otherwise the dialog is shown on start, and the tag is sent with the response text on success or
 * with "" on failure. So the handler gets exactly one message per call, and "" means there is no
 * usable reply. submitData fires a GET and ignores every outcome.
 */
package com.drarilia.lingtong.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RequestData {
	private RequestParams params;
	private Dialog progressDialog = null;
	private Handler handler;
	private String URL;
	/**
	 * Copied into msg.what, so the receiving Handler can tell which request the reply belongs to.
	 */
	private int what = 0;
	private Context mcontext;
	
	public RequestData(Context context, RequestParams params, Dialog progressDialog, Handler handler,String URL, int what) {
		this.params = params;
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.URL = URL;
		this.what = what;
		this.mcontext = context;
	}
	
	public RequestData(Context context, RequestParams params, Handler handler,String URL, int what) {
		this.params = params;
		this.handler = handler;
		this.URL = URL;
		this.what = what;
		this.mcontext = context;
	}

	/**
	 * No handler or tag is set, so this form fits only submitData, which sends no messages.
	 */
	public RequestData(Context context,RequestParams params, String URL) {
		this.params = params;
		this.URL = URL;
		this.mcontext = context;
	}
	
	  public void submitData() {
	        AbbcRequestClient.get(URL, params, new AsyncHttpResponseHandler() {
	            @Override
	            public void onStart() {
	            }

	            @Override
	            public void onSuccess(String response) {               	
	            }

	            @Override
	            public void onFailure(Throwable error, String content) {
	            }

	            @Override
	            public void onFinish() {              
	            }

	        });
	    }

	public void getData() {
		if (CheckNetwork.checkNetwork(mcontext)) {
			  Log.e("hb=====onSuccess",  URL+" "+params);
		        AbbcRequestClient.get(URL, params, new AsyncHttpResponseHandler() {
		            @Override
		            public void onStart() {
		            	// The dialog is shown only if it is not already showing.
		            	if( progressDialog != null && !progressDialog.isShowing()){  	  
		            		progressDialog.show(); 
		            	}	
		            }
	
		            @Override
		            public void onSuccess(String response) {		       
		            	Log.e("hb=====onSuccess", response);
		                // After the dismiss, the field is set to null, so whichever of onSuccess,
		                // onFailure or onFinish runs first closes the dialog and the others skip
		                // it.
		                if(progressDialog != null && progressDialog.isShowing()) {
		    				progressDialog.dismiss();
		    				progressDialog = null;		    			
		    			}	               	
	                    // obtain(handler) makes that handler the target, so sendToTarget delivers
	                    // to it on its own thread.
	                    Message msg = Message.obtain(handler);
			            msg.what = what;
			            msg.obj = response;
			            msg.sendToTarget();
		            }
	
		            @Override
		            public void onFailure(Throwable error, String content) {
		            	  Log.e("hb=====onFailure", content+" "+error.getLocalizedMessage());
		                if(progressDialog != null && progressDialog.isShowing()) {
		    				progressDialog.dismiss();
		    				progressDialog = null;		    			
		    			}	
		                Message msg = Message.obtain(handler);
			            msg.what = what;
			            // Failure is reported as an empty string, not as null, so receivers can
			            // check for empty.
			            msg.obj = "";
			            msg.sendToTarget();
		            }
	
		            @Override
		            public void onFinish() {      
		            	 if(progressDialog != null && progressDialog.isShowing()) {
			    				progressDialog.dismiss();
			    				progressDialog = null;		    			
			    	  }	
		            }
	
		        });
	        } else {
	        	// Offline, nothing is sent. The message goes out at once, so the caller still
	        	// receives its reply tag.
	        	MyToast.toastTop(mcontext); 
	        	  Message msg = Message.obtain(handler);
		            msg.what = what;
		            msg.obj = "";
		            msg.sendToTarget();
	        }
	    }
	
	/**
	 * Same flow as getData, but sent as a POST.
	 */
	public void postData() {
		if (CheckNetwork.checkNetwork(mcontext)) {			
	        AbbcRequestClient.post(URL, params, new AsyncHttpResponseHandler() {	     	
	            @Override
	            public void onStart() {
	            	if( progressDialog != null && !progressDialog.isShowing()){             	
	            		progressDialog.show(); 
	            	}	
	            }
	
	            @Override
	            public void onSuccess(String response) {	            
	                if(progressDialog != null && progressDialog.isShowing()) {
	    				progressDialog.dismiss();
	    				progressDialog = null;		    			
	    			}		            	
	            	
                    Message msg = Message.obtain(handler);
		            msg.what = what;
		            msg.obj = response;
		            msg.sendToTarget();
	            }
	
	            @Override
	            public void onFailure(Throwable error, String content) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Log.e("---on", ""+content);	 
		            Message msg = Message.obtain(handler);
		            msg.what = what;
		            msg.obj = "";
		            msg.sendToTarget();
	            }
	
	            @Override
	            public void onFinish() {            
	                if(progressDialog != null && progressDialog.isShowing()) {
	    				progressDialog.dismiss();
	    				progressDialog = null;		    			
	    			}		                
	            }
	
	        });
        } else {
        	MyToast.toastTop(mcontext); 
            Message msg = Message.obtain(handler);
            msg.what = what;
            msg.obj = "";
            msg.sendToTarget();
        }
    }	
	
	/**
	 * Same flow as postData, but sent through postRongYun, which adds the signed App-Key, Nonce,
	 * Timestamp and Signature headers.
	 */
	public void postRongYunData() {
		if (CheckNetwork.checkNetwork(mcontext)) {			
	        AbbcRequestClient.postRongYun(URL, params, new AsyncHttpResponseHandler() {	     	
	            @Override
	            public void onStart() {
	            	if( progressDialog != null && !progressDialog.isShowing()){             	
	            		progressDialog.show(); 
	            	}	
	            }
	
	            @Override
	            public void onSuccess(String response) {	            
	                if(progressDialog != null && progressDialog.isShowing()) {
	    				progressDialog.dismiss();
	    				progressDialog = null;		    			
	    			}		            	
	            	
                    Message msg = Message.obtain(handler);
		            msg.what = what;
		            msg.obj = response;
		            msg.sendToTarget();
	            }
	
	            @Override
	            public void onFailure(Throwable error, String content) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}		
		            Message msg = Message.obtain(handler);
		            msg.what = what;
		            msg.obj = "";
		            msg.sendToTarget();
	            }
	
	            @Override
	            public void onFinish() {            
	                if(progressDialog != null && progressDialog.isShowing()) {
	    				progressDialog.dismiss();
	    				progressDialog = null;		    			
	    			}		                
	            }
	
	        });
        } else {
        	MyToast.toastTop(mcontext); 
            Message msg = Message.obtain(handler);
            msg.what = what;
            msg.obj = "";
            msg.sendToTarget();
        }
    }	
}
