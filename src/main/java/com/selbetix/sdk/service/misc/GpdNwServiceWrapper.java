/*
 * Starts network downloads, uploads and data posts through a NetworkHelper and reports their
 * progress to callers as Handler messages, keyed by an int token. Each start method gets a token,
 * returns -1 if the helper's download or upload slot is busy, stores the caller's Handler under
 * that token, then starts the helper task. The listener set in the constructor routes each helper
 * callback back to the stored Handler by token. It puts the file index in arg1 and the token in
 * arg2. The all-finished and data-finished callbacks drop the token from the map once they have
 * sent.
 */
package com.selbetix.sdk.service.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selbetix.sdk.service.GpdService;
import com.selbetix.sdk.util.GpdUtils;
import com.selbetix.sdk.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GpdNwServiceWrapper {

    private Context mContext = null;

    private static final String TAG = "GpdNwServiceWrapper";

    private static final boolean DEBUG = true ;

    private NetworkHelper mNetworkHelper ;

    /**
     * Token to the Handler that gets that task's messages; every read and write goes through a
     * block synchronized on this map.
     */
    private Map<Integer, Handler> mNwHandlerMap ;

    public GpdNwServiceWrapper(Context context) {
        mContext = context;
        mNetworkHelper = new NetworkHelper(mContext) ;
        // The listener is installed before any task can start, so every helper callback for a
        // token issued here passes through findNetworkMapHandler.
        mNetworkHelper.setOnNetworkListener(createNetworkListener()) ;

        mNwHandlerMap = new HashMap<Integer, Handler>() ;
        mNwHandlerMap.clear();
    }

    public void destroy(){

    }

    /**
     * Each callback looks up the Handler by token and, if none is registered, only logs and sends
     * nothing.
     */
    private NetworkHelper.OnNetworkListener createNetworkListener(){
        return new NetworkHelper.OnNetworkListener(){

            // Per-file callbacks leave the token registered so that later callbacks for the same
            // transfer still find the Handler.
            @Override
            public void onDownloadFinished(int token, int idx) {
                Log.v(true, TAG, "<===(Ind) onDownloadFinished: "+token+", index="+idx);
                Handler mHandler = findNetworkMapHandler(token) ;
                if(mHandler!=null){
                    Message msg = mHandler.obtainMessage(GpdService.MSG_NW_DOWNLOAD_FILE_FINISHED);
                    msg.arg1 = idx ;
                    msg.arg2 = token ;
                    mHandler.sendMessage(msg);
                }
            }

            // An error for one file does not remove the token; only the matching all-finished
            // callback does that.
            @Override
            public void onDownloadError(int token, int idx) {
                Log.v(true, TAG, "<===(Ind) onDownloadError: "+token+", index="+idx);
                Handler mHandler = findNetworkMapHandler(token) ;
                if(mHandler!=null){
                    Message msg = mHandler.obtainMessage(GpdService.MSG_NW_DOWNLOAD_ERROR);
                    msg.arg1 = idx ;
                    msg.arg2 = token ;
                    mHandler.sendMessage(msg);
                }
            }

            // No arg1 is set here because the event covers the whole batch. The token is removed
            // even when no Handler was found, so any later callback with it is dropped.
            @Override
            public void onDownloadAllFinished(int token) {
                Log.v(true, TAG, "<===(Ind) onDownloadAllFinished: "+token);
                Handler mHandler = findNetworkMapHandler(token) ;
                if(mHandler!=null){
                    Message msg = mHandler.obtainMessage(GpdService.MSG_NW_DOWNLOAD_ALL_FILES_FINISHED);
                    msg.arg2 = token ;
                    mHandler.sendMessage(msg);
                }
                removeNetworkHandler(token) ;
            }

            @Override
            public void onUploadFinished(int token, int idx) {
                Log.v(true, TAG, "<===(Ind) onUploadFinished: "+token+", index="+idx);
                Handler mHandler = findNetworkMapHandler(token) ;
                if(mHandler!=null){
                    Message msg = mHandler.obtainMessage(GpdService.MSG_NW_UPLOAD_FILE_FINISHED);
                    msg.arg1 = idx ;
                    msg.arg2 = token ;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onUploadError(int token, int idx) {
                Log.v(true, TAG, "<===(Ind) onUploadError: "+token+", index="+idx);
                Handler mHandler = findNetworkMapHandler(token) ;
                if(mHandler!=null){
                    Message msg = mHandler.obtainMessage(GpdService.MSG_NW_UPLOAD_ERROR);
                    msg.arg1 = idx ;
                    msg.arg2 = token ;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onUploadAllFinished(int token) {
                Log.v(true, TAG, "<===(Ind) onUploadAllFinished: "+token);
                Handler mHandler = findNetworkMapHandler(token) ;
                if(mHandler!=null){
                    Message msg = mHandler.obtainMessage(GpdService.MSG_NW_UPLOAD_ALL_FILES_FINISHED);
                    msg.arg2 = token ;
                    mHandler.sendMessage(msg);
                }
                removeNetworkHandler(token) ;
            }
            
            // The raw HttpEntity response is handed to the Handler as msg.obj, and the token is
            // then released since a data post is a single request.
            @Override
            public void onUploadDataFinished(int token, HttpEntity resp) {
            	Log.v(true, TAG, "<===(Ind) onUploadDataFinished: "+token);
                Handler mHandler = findNetworkMapHandler(token) ;
                if(mHandler!=null){
                    Message msg = mHandler.obtainMessage(GpdService.MSG_NW_UPLOAD_DATA_FINISHED);
                    msg.arg2 = token ;
                    msg.obj = resp;
                    mHandler.sendMessage(msg);
                }
                removeNetworkHandler(token) ;
			}        
        };
    }

    /**
     * Returns the token that later messages carry in arg2, or -1 if the download slot is busy.
     */
    public int downloadRemoteFile(String srcUrl,String file,String destPath,Handler handler){
        Log.i(true,"GpdNwServiceWrapper","enter downloadRemoteFile()");
    
        // The token is computed before the busy check, so a refused call still builds and discards
        // one.
        final int token = getToken(handler, srcUrl);
        
        // Checked before registering, so a refused call leaves no map entry behind.
        if(mNetworkHelper.isDownloadTaskBusy()){
        	return -1;
        }
        if(!addNetworkHandler(handler, token)){
        	return -1;
        }
        	
        mNetworkHelper.downloadRemoteFile(srcUrl,file,destPath,token) ;    
        
        return token ;         
    }

    /**
     * Same flow as the single-file download. Per-file callbacks carry each file's index in arg1,
     * and one all-finished message follows.
     */
    public int downloadRemoteFiles(String srcUrl,String[] fileList,String destPath,Handler handler){
        Log.i(true,"GpdNwServiceWrapper","enter downloadRemoteFiles()");
    
        final int token = getToken(handler, srcUrl);
        
        if(mNetworkHelper.isDownloadTaskBusy()){
        	return -1;
        }
        if(!addNetworkHandler(handler, token)){
        	return -1;
        }
 	
        mNetworkHelper.downloadRemoteFiles(srcUrl,fileList,destPath,token) ;    
        
        return token ;          
    }

    /**
     * Uploads share the helper's upload slot with the data posts below, so any of them in progress
     * makes this return -1.
     */
    public int uploadFileToRemote(String srcPath,String file,String destUrl,Handler handler){
        Log.i(true,"GpdNwServiceWrapper","enter uploadFileToRemote(), destUrl = "+destUrl);
     
         final int token = getToken(handler, srcPath);
         
         if(mNetworkHelper.isUploadTaskBusy()){
         	return -1;
         }
         if(!addNetworkHandler(handler, token)){
         	return -1;
         }
         
         mNetworkHelper.uploadFileToRemote(srcPath,file,destUrl,token) ;    
         
         return token ;          
    }


    /**
     * The token is derived from the source path rather than the destination URL, as in the
     * single-file upload.
     */
    public int uploadFilesToRemote(String srcPath,String[] fileList,String destUrl,Handler handler){
        Log.i(true, "GpdNwServiceWrapper","enter uploadFileToRemote(), destUrl = "+destUrl);
    
        final int token = getToken(handler, srcPath);
 	
        if(mNetworkHelper.isUploadTaskBusy()){
        	return -1;
        }
        if(!addNetworkHandler(handler, token)){
        	return -1;
        }
         
        mNetworkHelper.uploadFilesToRemote(srcPath,fileList,destUrl,token) ;    
        
        return token ;          
    }
    
    /**
     * Unlike the other start methods, this uses the caller's token as given. If that token is
     * already registered, its Handler is replaced, and the earlier task's remaining callbacks go
     * to the new Handler.
     */
    public int postToRemote(String destUrl, Map<String, String> dataPairs, Handler handler, int token){
        Log.i(true,"GpdNwServiceWrapper","enter postToRemote(), destUrl = "+destUrl+", token = "+token);

        if(mNetworkHelper.isUploadTaskBusy()){
        	return -1;
        }
        if(!addNetworkHandler(handler, token)){
        	return -1;
        }
        
        mNetworkHelper.uploadDataToRemote(destUrl, dataPairs, token);
         
        return token ; 
    }
    
    /**
     * The form-field, JSONArray and JSONObject overloads follow the same busy-check, register and
     * start order. They differ only in the payload passed to the helper, and each completes with
     * one MSG_NW_UPLOAD_DATA_FINISHED message.
     */
    public int uploadDataToRemote(String destUrl, Map<String, String> dataPairs, Handler handler){
        Log.i(true,"GpdNwServiceWrapper","enter uploadDataToRemote(), destUrl = "+destUrl);
    
        final int token = getToken(handler, destUrl);
 	
        if(mNetworkHelper.isUploadTaskBusy()){
        	return -1;
        }
        if(!addNetworkHandler(handler, token)){
        	return -1;
        }
         
        mNetworkHelper.uploadDataToRemote(destUrl, dataPairs, token) ;    
        
        return token ;          
    }

    
    public int uploadDataToRemote(String destUrl, JSONArray data, Handler handler){
        Log.i(true,"GpdNwServiceWrapper","enter uploadDataToRemote(), destUrl = "+destUrl);
    
        final int token = getToken(handler, destUrl);
 	
        if(mNetworkHelper.isUploadTaskBusy()){
        	return -1;
        }
        if(!addNetworkHandler(handler, token)){
        	return -1;
        }
        	
        mNetworkHelper.uploadDataToRemote(destUrl, data, token) ;    
        
        return token ;          
    }

    public int uploadDataToRemote(String destUrl, JSONObject data, Handler handler){
        Log.i(true,"GpdNwServiceWrapper","enter uploadDataToRemote(), destUrl = "+destUrl);
    
        final int token = getToken(handler, destUrl);
 	
        if(mNetworkHelper.isUploadTaskBusy()){
        	return -1;
        }
        if(!addNetworkHandler(handler, token)){
        	return -1;
        }
        	
        mNetworkHelper.uploadDataToRemote(destUrl, data, token) ;    
        
        return token ;          
    }

    /**
     * Map.put overwrites any Handler already stored under an equal token. A null Handler is stored
     * as given, and callbacks then send nothing.
     */
    private boolean addNetworkHandler(Handler handler, int token){
        synchronized(mNwHandlerMap) {
            mNwHandlerMap.put(token, handler) ;
            Log.d(TAG,"addNetworkHandler: token="+token+", handler="+handler);
        }
        return true ;
    }

    private void removeNetworkHandler(int token){
        synchronized(mNwHandlerMap) {
            mNwHandlerMap.remove(token) ;
            Log.d(true,TAG,"removeNetworkHandler: "+token);
        }
    }

    /**
     * containsKey and get run under one lock so a concurrent remove cannot happen between them. A
     * key stored with a null Handler also yields null.
     */
    private Handler findNetworkMapHandler(int token){
        synchronized(mNwHandlerMap) {
            if(mNwHandlerMap.containsKey(token) == false)
            {
                Log.w(TAG,"can't find callback handler by token:"+token);
                return null;
            }

            return mNwHandlerMap.get(token);
        }
    }       

    /**
     * Concatenates the URL or path, the current time text from GpdUtils.getNowString("full") and
     * the Handler's toString, then takes String.hashCode. Example: two calls with the same URL and
     * Handler whose time text comes out identical produce the same token, so the second
     * registration overwrites the first. A null srcUrl is appended as the text "null" by string
     * concatenation.
     */
    private int getToken(Handler handler, String srcUrl){
        String tokenInput = "" ;

        tokenInput += srcUrl;
        tokenInput += GpdUtils.getNowString("full");

        // Without a Handler, the token depends only on the URL and the time text.
        if(handler!=null)
                tokenInput+=handler.toString();

        return tokenInput.hashCode();
    }

}
