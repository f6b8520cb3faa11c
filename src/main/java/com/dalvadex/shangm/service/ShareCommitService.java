/*
 * Sends queued trip-share group messages in the background by uploading their attached files to
 * object storage and then posting the message fields to the HTTP service. onHandleIntent loads the
 * pending messages by tmpid or group number. For each message that has a body, uploadImg pushes
 * its images, audio and video and sets the shared uploadFailed flag, and uploadGMsg posts only
 * when that flag stayed false. Local broadcasts carrying the message report progress, failure and
 * completion, while the stored temporary copy is saved with its committing state or replaced by
 * the server's copy. Fields such as progress, size, videoPath and isLocal carry values between
 * these steps and across messages handled in one intent.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FileUitl;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareCommitService extends IntentService {
    public static final String TYPE_COMMIT_TRIP_SHARE="TYPE_COMMIT_TRIP_SHARE";

    /**
     * Set on every intent; its oss client performs all uploads, and a null client makes uploadImg
     * fail the message at once.
     */
    private MyApp mApp;
    private static final String TAG="ShareCommitService";
    private Context mContext;

    /**
     * The name passed to IntentService labels the worker thread that runs onHandleIntent.
     */
    public ShareCommitService(){
        super(ShareCommitService.class.getName());
    }
    /**
     * Loaded once per intent, before any message is sent; a successful post reads its nm and uoid
     * to fill in the server's copy.
     */
    private LoginUser user;

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking uploads and
     * the synchronous POST below do not hold up the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        mContext=this;
        mApp = (MyApp) getApplication();
        List<GMsg> msgs=new ArrayList<>();
        String gno=intent.getStringExtra("gno");
        String tmpid=intent.getStringExtra("tmpid");
        // A tmpid extra takes precedence over gno. With neither extra, msgs stays an empty list
        // and the intent does nothing.
        if(tmpid!=null){
            msgs=MsgDao.getUnCommitMsgsWithTempId(x.getDb(MyApp.daoConfig),"10",tmpid);
        }else{
            if(gno!=null){
                msgs=MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig),gno,"10");
            }
        }
        if(msgs != null && msgs.size()>0){
            // Read only when there is at least one message to send.
            user= UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig));
            for (int ii=0 ; ii<msgs.size() ; ii++){
                GMsg msg=msgs.get(ii);
                // Messages with an empty body are skipped, with no upload and no broadcast.
                if(!StringUtils.isEmpty(msg.getMsg())){
                    TripShare ts=TripShare.fromJson(msg.getMsg());
                    // uploadGMsg runs only when none of the image, audio or video uploads failed.
                    int count=uploadImg(msg,ts);
                    if(!uploadFailed){
                        uploadGMsg(msg,ts);
                    }
                }
            }
        }
    }

    /**
     * Holds the bare video file name, later extended with the tm and size query; it is sent as the
     * video parameter.
     */
    private String videoPath;
    private String isLocal;
    /**
     * Holds the video size after rounding to one decimal. If reading the size fails, the value
     * left from an earlier message is used.
     */
    private double size;
    /**
     * Last percentage reported by the video progress callback; the failure callback compares it
     * with the stored maximum.
     */
    private int progress=0;
    /**
     * Volatile because the upload callbacks may write it from other threads; onHandleIntent reads
     * it after uploadImg returns.
     */
    private volatile boolean uploadFailed;

    /**
     * Uploads the message's files in order: images synchronously to the image bucket, the audio
     * file to the audio bucket, then the video as a resumable upload. The flag is reset first, so
     * it reflects only this message. Every failure sets it, stores the message with isCommitting
     * "N" and broadcasts the sent-fail action.
     */
    private int uploadImg(final GMsg msg , TripShare ts){
        int count=0;
        uploadFailed=false;
        if(ts != null && mApp.oss != null){
            if(ts.getPaths() != null && ts.getPaths().size()>0){
                for (String s : ts.getPaths()){
                    File f=new File(s);
                    // Missing or empty image files are skipped silently and not counted.
                    if(f != null && f.exists() && f.length() > 0){
                        File file = new File(s);
                        // The object key is only the file name, so two paths that end in the same
                        // name upload to the same key.
                        PutObjectRequest put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_name), file.getName(), file.getAbsolutePath());
                        try {
                            PutObjectResult rs=mApp.oss.putObject(put);
                            count++;
                            Log.i(TAG, "PutObjectResult=" + rs.getStatusCode());

                        } catch (ClientException e) {
                            uploadFailed=true;
                            msg.setIsCommitting("N");
                            MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig),msg);
                            Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                            intent.putExtra("msg",msg);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            // A client error stops the image loop, so later images are not tried.
                            break;
                        } catch (ServiceException e) {
                            // With no break here, the loop goes on to the remaining images after a
                            // service error, and each further failure broadcasts again.
                            uploadFailed=true;
                            Log.i(TAG, "ServiceException=" + e.getMessage());
                            msg.setIsCommitting("N");
                            MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig),msg);
                            Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                            intent.putExtra("msg",msg);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                }
            }
            // Audio is sent only when vc is set and sec is positive. The file is looked up by that
            // name under Const.AMR_SAVE_PATH, and a missing file is skipped without failing.
            if(ts.getVc()!=null && ts.getSec()>0){
                File amrRoot=new File(Const.AMR_SAVE_PATH,ts.getVc());
                if(amrRoot.exists()){
                    PutObjectRequest put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_audio), amrRoot.getName(), amrRoot.getAbsolutePath());
                    try {
                        mApp.oss.putObject(put);
                    } catch (ClientException e) {
                        uploadFailed=true;
                        msg.setIsCommitting("N");
                        MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig),msg);
                        Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                        intent.putExtra("msg",msg);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } catch (ServiceException e) {
                        uploadFailed=true;
                        msg.setIsCommitting("N");
                        MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig),msg);
                        Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                        intent.putExtra("msg",msg);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }
            }
            //上传video
            if(!StringUtils.isEmpty(ts.getVideo())){
                File vRoot=new File(ts.getVideo());
                // The message is marked committing and saved before the video upload starts, so
                // its stored state shows the send in progress.
                msg.setIsCommitting("Y");
                MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig),msg);
                if(vRoot.exists()){
                    // This first request has no record directory and its task is not awaited. On a
                    // service error its failure handler saves "N" and broadcasts failure, but it
                    // leaves uploadFailed unchanged.
                    ResumableUploadRequest upRequest = new ResumableUploadRequest(mContext.getString(R.string.oss_bucket_audio), vRoot.getName(), vRoot.getAbsolutePath());
                    upRequest.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                        @Override
                        public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                            Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                        }
                    });
                    mApp.oss.asyncResumableUpload(upRequest, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                        @Override
                        public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                            Log.d("resumableUpload", "success!");
                        }

                        @Override
                        public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // 请求异常。
                            if (clientExcepion != null) {
                                clientExcepion.printStackTrace();
                            }
                            if (serviceException != null) {
                                // 服务异常。
                                Log.e("ErrorCode", serviceException.getErrorCode());
                                Log.e("RequestId", serviceException.getRequestId());
                                Log.e("HostId", serviceException.getHostId());
                                Log.e("RawMessage", serviceException.getRawMessage());
                                msg.setIsCommitting("N");
                                MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig),msg);
                                Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                                intent.putExtra("msg",msg);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                        }
                    });
                    String recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";
                    File recordDir = new File(recordDirectory);
                    // 要保证目录存在，如果不存在则主动创建
                    if (!recordDir.exists()) {
                        recordDir.mkdirs();
                    }
                    // The record directory passed here lets the SDK keep checkpoint data for this
                    // upload.
                    ResumableUploadRequest request = new ResumableUploadRequest(mContext.getString(R.string.oss_bucket_audio), vRoot.getName(), vRoot.getAbsolutePath(),
                            recordDirectory); // 传入用于记录断点。
                    // 上传进度回调，更新消息的进度
                    request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                        @Override
                        public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                            Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                            // Example: 2,500,000 of 4,000,000 bytes gives 0.625, which is
                            // truncated to two places as 0.62, so progress becomes 62.
                            BigDecimal bigDecimal=new BigDecimal((double)currentSize / (double)totalSize).setScale(2,BigDecimal.ROUND_DOWN);
                            progress=(int)(100*bigDecimal.doubleValue());
                            // The rank carries the percentage to the receivers of the progress
                            // broadcast.
                            msg.setRank(progress);
                            msg.setIsCommitting("Y");
                            Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
                            intent.putExtra("msg",msg);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    });
                    // 异步上传
                    mApp.oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                        @Override
                        public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                            Log.d("resumableUpload", "success!");
                        }

                        @Override
                        public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // 请求异常。
                            if (clientExcepion != null) {
                                clientExcepion.printStackTrace();
                            }
                            if (serviceException != null) {
                                // 服务异常。
                                Log.e("ErrorCode", serviceException.getErrorCode());
                                Log.e("RequestId", serviceException.getRequestId());
                                Log.e("HostId", serviceException.getHostId());
                                Log.e("RawMessage", serviceException.getRawMessage());
                                msg.setIsCommitting("N");
                                MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
                                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                                intent.putExtra("msg", msg);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                            uploadFailed=true;
                            // Runs for either exception type, so after any failure the
                            // message is saved last with isCommitting "N". The stored
                            // UPLOAD_TRIP_VIDEO_PROGRESS value keeps the rank from going backwards
                            // across retries: with 60 stored and 40 reached now, the rank stays
                            // 60.
                            int preProgress=0;
                            // The stored maximum is shared by all messages because it sits under
                            // one fixed key.
                            if(SyConfigDao.getData(x.getDb(MyApp.daoConfig),"UPLOAD_TRIP_VIDEO_PROGRESS")!=null){
                                preProgress= Integer.valueOf(SyConfigDao.getData(x.getDb(MyApp.daoConfig),"UPLOAD_TRIP_VIDEO_PROGRESS"));
                            }
                            if(preProgress>progress){
                                msg.setRank(preProgress);
                            }else{
                                msg.setRank(progress);
                            }
                            msg.setIsCommitting("N");
                            Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
                            intent.putExtra("msg",msg);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);

                            AppConfig config=new AppConfig();
                            config.setConfKey("UPLOAD_TRIP_VIDEO_PROGRESS");
                            if(preProgress>progress){
                                config.setConfVal(""+preProgress);
                            }else{
                                config.setConfVal(""+progress);
                            }
                            // Keeps the higher of the stored and current percentage for the next
                            // failure to compare against.
                            SyConfigDao.save(x.getDb(MyApp.daoConfig),config);

                        }
                    }).waitUntilFinished(); // 等待任务完成。
                }
            }
        }else{
            // Reached when ts is null or no storage client exists. The upload is marked failed,
            // so the message is never posted.
            uploadFailed=true;
            // On this path the stored message is not re-saved, unlike the other failure paths.
            Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
            intent.putExtra("msg",msg);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        // Number of images put without an exception.
        return count;
    }

    /**
     * Builds the form POST from the share, sends it synchronously and, on an error code of "0",
     * swaps the temporary message for the server's copy. Any other error code, and any throwable,
     * restores isCommitting "N" and broadcasts failure.
     */
    private void uploadGMsg( final GMsg msg,final TripShare ts){
        if(ts != null && !StringUtils.isEmpty(ts.getVideo())){
            // A message with a video posts only while the local video file still exists; otherwise
            // the method returns with no post and no broadcast.
            File vdr=new File(ts.getVideo());
            videoPath=ts.getVideo();
            if(videoPath.indexOf("/")>-1){
                // Keeps only the text after the last slash: "/sdcard/v/a.mp4" becomes "a.mp4".
                int start=videoPath.lastIndexOf("/");
                int end=videoPath.length();
                videoPath=videoPath.substring(start+1,end);
            }
            if(!vdr.exists()){
                return;
            }
            // Example: "a.mp4" becomes "a", which does not contain "mp4", so isLocal is "Y".
            // "mp4clip.mp4" becomes "mp4clip", so isLocal is "N".
            String name = videoPath.replace(".mp4", "");
            if(!StringUtils.isEmpty(name)&&name.contains("mp4")){
                isLocal="N";
            }else{
                isLocal="Y";
            }
            // 视频路径尚未带时长和大小时补上
            if(!videoPath.contains("tm") && !videoPath.contains("size")){
                final double  duration;
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(vdr.getAbsolutePath());
                String duration1 = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    size =FileUitl.getFileSize(new File(vdr.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: a size of 5,120,000 divided by 1,024,000 gives 5.0.
                BigDecimal  bigDecimalMb=new  BigDecimal (size/(1024*1000));
                size =bigDecimalMb.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
                // A missing duration counts as 0. Otherwise the milliseconds become seconds:
                // "12340" becomes 12.34 after rounding half up to two places.
                BigDecimal  bigDecimal=new  BigDecimal ((duration1==null ? 0 : Double.valueOf(duration1))/1000);
                duration =bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                // With the numbers above, "a.mp4" becomes "a.mp4?tm=12.34&size=5.0".
                videoPath=videoPath.toString()+"?tm="+duration+"&size="+size;
            }
        }
        RequestParams params;
        // One fixed group number selects a different endpoint, and that request omits the isLive,
        // vc and sec fields.
        if("S1000009".equals(msg.getGno())){
            params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/506369");
        }else{
            // ts is non-null here because this method is only called when uploadImg found no
            // failure, and a null ts is marked failed.
            params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/756656");
            params.addBodyParameter("isLive","N");
            params.addBodyParameter("vc",ts.getVc());
            params.addBodyParameter("sec",String.valueOf(ts.getSec()));
        }
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(30 * 1000);
        params.setConnectTimeout(60 * 1000);
        String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
        // With no stored token nothing is posted, and the message keeps the committing state it
        // already has.
        if(!StringUtils.isEmpty(token)){
            params.addBodyParameter("access_token", token);
            if(!StringUtils.isEmpty(msg.getGno())){
                params.addBodyParameter("gno", msg.getGno());
            }
            if(!StringUtils.isEmpty(ts.getCon())){
                params.addBodyParameter("con", ts.getCon());
            }
            // Coordinates are always sent, even when they hold default values.
            params.addBodyParameter("lng", String.valueOf(ts.getLng()));
            params.addBodyParameter("lat", String.valueOf(ts.getLat()));
            if(!StringUtils.isEmpty(ts.getStr())){
                params.addBodyParameter("str", ts.getStr());
            }
            if(!StringUtils.isEmpty(ts.getDes())){
                params.addBodyParameter("des", ts.getDes());
            }
            if(!StringUtils.isEmpty(ts.getDist())){
                params.addBodyParameter("dist", ts.getDist());
            }
            if(!StringUtils.isEmpty(ts.getCt())){
                params.addBodyParameter("ct", ts.getCt());
            }
            if(!StringUtils.isEmpty(ts.getSta())){
                params.addBodyParameter("sta", ts.getSta());
            }

            if(ts.getPaths() != null && ts.getPaths().size()>0){
                // Sends the image file names joined by "##": three existing files a.jpg, b.jpg and
                // c.jpg give "a.jpg##b.jpg##c.jpg".
                params.addBodyParameter("igs", getImgPath(ts));
            }
            if(!StringUtils.isEmpty(ts.getVideo())){
                params.addBodyParameter("video", videoPath);
            }
            if(!StringUtils.isEmpty(ts.getTgs())){
                params.addBodyParameter("tgs", ts.getTgs());
            }
            // Sent on every post. When the share has no video, the field keeps whatever value an
            // earlier message left.
            params.addBodyParameter("isLocal",isLocal);
            try {
                // Blocks until the response arrives. Network, parse and any other errors from the
                // steps below all land in the Throwable catch.
                String response = x.http().postSync(params, String.class);
                GMsg data=GMsg.fromJson(response);
                if(data != null && "0".equals(data.getError())){
                    // The temporary row is removed by tmpid before the server's copy is saved, and
                    // the server's copy is saved with isCommitting cleared.
                    MsgDao.delTempMsg(x.getDb(MyApp.daoConfig),msg.getTmpid());
                    data.setNm(user.getNm());
                    // The server's message body is parsed again so the sender's uoid can be set as
                    // oid before it is stored.
                    TripShare newTs=TripShare.fromJson(data.getMsg());
                    newTs.setOid(user.getUoid());
                    data.setMsg(TripShare.toJson(newTs));
                    if(msg.getMsgType()!=null){
                        data.setMsgType(msg.getMsgType());
                    }
                    data.setIsCommitting(null);
                    MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), data);
                    Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA");
                    intent.putExtra("msg",data);
                    intent.putExtra("tmpid",msg.getTmpid());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    // These action names end with the group number, so only receivers registered
                    // for this group get them.
                    Intent sMsgIntent=new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA"+data.getGno());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(sMsgIntent);

                    Intent newIntent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT"+data.getGno());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);

                    //本地删除图片
                    if(ts.getPaths() != null && ts.getPaths().size()>0){
                        for (String s : ts.getPaths()){
                            File f=new File(s);
                            if(f.exists()){
                                f.delete();
                            }
                        }
                    }
                }else if(data != null && !"0".equals(data.getError())){
                    // The server's error description is shown only when it is present and
                    // non-empty. The message is marked failed either way.
                    if(data.getError_description()!=null && data.getError_description().length()>0){
                        DialogUtils.showMessage(mContext,data.getError_description());
                    }
                    msg.setIsCommitting("N");
                    MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig),msg);
                    Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                    intent.putExtra("msg",msg);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }catch(Throwable e){
                msg.setIsCommitting("N");
                MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig),msg);
                Intent intent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL");
                intent.putExtra("msg",msg);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }
    /**
     * 获取图片列表
     */
    private String getImgPath(TripShare ts){
        // Builds the image field from the share's paths, skipping entries whose file no longer
        // exists. The separator is added by list position.
        StringBuilder sb=new StringBuilder();
        int size=ts.getPaths().size();
        for(int i=0;i<size;i++){
            File file=new File(ts.getPaths().get(i));
            if(file != null && file.exists()){
                sb.append(file.getName());
                if(i<size-1){
                    sb.append("##");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        // IntentService ends the service after the last queued intent has been handled, and this
        // call only logs that.
        Log.i(TAG,"ShareCommitService=onDestroy");
        super.onDestroy();
    }

}
