/*
 * Renders one chat message whose body is a small-video payload into a recycled RecyclerView row
 * that has a left and a right layout. fillData decides whether the row shows a timestamp header
 * and then hands off to showMsg. showMsg parses the JSON body into a VideoMsg, uses
 * ViewHolderUtils.msgIsRight to pick a side, fills that side's avatar, thumbnail, size, duration
 * and click handlers, and hides the other side. A tap on the play button branches on network state
 * and URL shape, opening either the full-screen JCVideoPlayer or PlayVideoSurfaceAct, and then
 * starts the logging services. On the right side, a message with a tmpid also gets an upload
 * status overlay driven by isCommitting and rank, with a tap-to-retry that restarts the upload.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.PlayVideoSurfaceAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.msg.VideoMsg;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自定义小视频协议VideoMsg数据显示
 */
public class VideoMessageView extends RecyclerView.ViewHolder implements CommonViewFill {

    /**
     * Timestamp header above the bubble; fillData sets its visibility on every bind.
     */
    public TextView tv_date;
    /**
     * Group shown for messages that msgIsRight rejects; the right group is hidden whenever this
     * one is shown, and the reverse.
     */
    public LinearLayout ll_left_msg;
    public ImageView iv_head_left;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_left_pic;
    public TextView tv_name_left;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_left_play;

    /**
     * Group shown when msgIsRight accepts the message; only this side carries the upload status
     * overlay.
     */
    public LinearLayout ll_right_msg;
    public ImageView iv_head_right;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    public ImageView iv_right_pic;
    public TextView tv_name_right;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_right_play;

    /**
     * Container rebuilt by addTag on each left-side bind, holding at most three tag avatars.
     */
    private LinearLayout ll_tags;

    /**
     * Rounded avatar views passed to ChatFHeadUtil.setUserAvatar together with the plain head
     * views of the same side.
     */
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    /**
     * Right-side upload overlay: icon, clickable wrapper and the sending/retry label.
     */
    public ImageView iv_right_video_status_id;
    public RelativeLayout rl_right_video_status_id;
    public TextView tv_send_percent;

    /**
     * Size and duration labels, filled from VideoMsg size and tm.
     */
    public TextView tv_size_left;
    public TextView tv_size_right;
    public TextView tv_tm_left;
    public TextView tv_tm_right;

    /**
     * Passed as the last argument of setUserAvatar for the matching side.
     */
    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;

    /**
     * Resolves every child view once per holder so binding does no lookups; the row layout must
     * contain all these ids, because findViewById returns null for a missing id and the first call
     * on that view during binding would throw a NullPointerException.
     */
    public VideoMessageView(View view) {
        super(view);

        tv_date = (TextView) view.findViewById(R.id.tv_date);

        ll_left_msg = (LinearLayout) view.findViewById(R.id.ll_left_msg);
        iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
        iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
        iv_left_pic = (ImageView) view.findViewById(R.id.iv_left_pic);
        tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
        iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
        iv_left_play = (ImageView) view.findViewById(R.id.iv_left_play);

        ll_right_msg = (LinearLayout) view.findViewById(R.id.ll_right_msg);
        iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);
        iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
        iv_right_pic = (ImageView) view.findViewById(R.id.iv_right_pic);
        tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
        iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
        iv_right_play = (ImageView) view.findViewById(R.id.iv_right_play);

        ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);

        iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
        iv_right_video_status_id = (ImageView) view.findViewById(R.id.iv_right_video_status_id);
        rl_right_video_status_id = (RelativeLayout) view.findViewById(R.id.rl_right_video_status_id);
        tv_send_percent = (TextView) view.findViewById(R.id.tv_send);

        tv_size_left = (TextView) view.findViewById(R.id.tv_size_left);
        tv_size_right = (TextView) view.findViewById(R.id.tv_size_right);
        tv_tm_left = (TextView) view.findViewById(R.id.tv_tm_left);
        tv_tm_right = (TextView) view.findViewById(R.id.tv_tm_right);

        iv_lt_admin_right = (ImageView) view.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView) view.findViewById(R.id.iv_lt_admin_left);
    }

    /**
     * Shows the header only when lts is positive and either lastLts is -1 or lastLts differs from
     * this message's glts. For example, a positive lts with lastLts of -1 shows it, while an lts
     * of 0 hides it whatever lastLts is. The body is then rendered by showMsg.
     */
    @Override
    public void fillData(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user,
                         long lastLts, final SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden,Integer position) {
        if (msg.getLts() > 0 && (lastLts !=msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            // Messages from today show only hours and minutes; older ones use the full
            // sdf_YYYYMMDD_HHSS date format.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden,position);
    }

    /**
     * Both branches overwrite the side they show and hide the other, because the holder is reused
     * for different messages.
     */
    @Override
    public void showMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg,
                        final LoginUser user, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden,final Integer position) {
        // An empty body binds nothing, so a recycled holder keeps whatever the previous message
        // set.
        if (!StringUtils.isEmpty(msg.getMsg())) {
            // The parsed VideoMsg supplies pic, video, size and tm; the click listeners below
            // capture it as a final local.
            final VideoMsg vm = VideoMsg.fromJson(msg.getMsg());
            if (ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)) {
                // The side key "right" tells the avatar helper which layout it is filling.
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right,
                        iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);
                // The sender name is cleared and hidden on the right side.
                tv_name_right.setText("");

                tv_name_right.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(vm.getPic())) {
                    if (StringUtils.isHttp(vm.getPic())) {
                        ImageLoader.getInstance().displayImage(vm.getPic(), iv_right_pic, ImageUtil.getHighImageOptionsInstance());
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + Const.VCR_SAVE_PATH + vm.getPic(), iv_right_pic, ImageUtil.getHighImageOptionsInstance());
                    }
                } else {
                    iv_right_pic.setImageResource(R.drawable.empty);
                }
                // A session whose token_type is "anony" is sent to login instead of the
                // more-actions dialog; returning false reports the long press as not consumed.
                iv_right_pic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (token_type != null && "anony".equals(token_type)) {
                            act.startActivity(new Intent(act, LoginAct.class));
                        } else {
                            ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden,position, adminIds, null, null, token_type);
                        }
                        return false;
                    }
                });
                ll_right_msg.setVisibility(View.VISIBLE);
                ll_left_msg.setVisibility(View.GONE);

                // The raw video value is stored as the tag because the local-playback branch reads
                // it back through v.getTag() for the intent extra.
                iv_right_play.setTag(vm.getVideo());
                iv_right_play.setOnClickListener(new View.OnClickListener() {

                    // Without a network connection nothing plays, local files included; only the
                    // msg_err_1000 message is shown.
                    @Override
                    public void onClick(View v) {
                        //1.判断网络
                        if (!MyApp.getInstance().isNetworkConnected()) {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
                        } else {
                            //2.判断是否播放网络视频
                            String url = vm.getVideo();
                            // vm.getVideo() must be non-null here. A value starting with "http"
                            // streams full-screen with an empty title and the size string as the
                            // extra argument. Any other value plays locally only if it contains no
                            // "/". A value with a path but no http prefix opens nothing, while the
                            // logging after the branch still runs.
                            if (url.startsWith("http")) {
                                JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, vm.getVideo(), "", vm.getSize());
                            } else {
                                //3.播放本地视频
                                if (url.lastIndexOf("/") < 0) {// 不包含路径信息
                                    // An empty name shows the broken-file message and returns,
                                    // which also skips the logging and trace calls below.
                                    if (StringUtils.isEmpty(url)) {
                                        DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
                                        return;
                                    }
                                    // The save directory is created if absent before the player is
                                    // opened.
                                    File vrcRoot = new File(Const.VCR_SAVE_PATH);
                                    if (!vrcRoot.exists()) {
                                        vrcRoot.mkdirs();
                                    }
                                    File amrFile = new File(vrcRoot, url);
                                    amrFile.getAbsolutePath();
                                    // PlayVideoSurfaceAct receives the bare name from the tag,
                                    // type SMALL_VIDEO and the whole GMsg; putExtra accepts the
                                    // message only as a Serializable or Parcelable.
                                    Intent Intent = new Intent(act, PlayVideoSurfaceAct.class);
                                    Intent.putExtra("url", v.getTag().toString());
                                    Intent.putExtra("type", "SMALL_VIDEO");
                                    Intent.putExtra("msg",msg);
                                    act.startActivity(Intent);
                                }
                            }
                        }
                        // Reached after streaming, after local launch and after the no-network
                        // message alike; logShareAction itself skips messages with an empty mid.
                        logShareAction(act, msg.getMid(), "open_video", msg.getOid());
                        // Messages with a gmid also report an MSG_IN click, with the gmid as ext,
                        // to ClickActionTraceService.
                        if (msg.getGmid() != null) {
                            Intent intent = new Intent(act, ClickActionTraceService.class);
                            intent.putExtra("act", "MSG_IN");
                            intent.putExtra("ext", msg.getGmid());
                            act.startService(intent);
                        }
                    }
                });

                //显示上传状态
                if (msg.getRank() == 100) {
                    // Rank is a percentage; at 100 the play button loses any spinner and shows the
                    // play icon.
                    iv_right_play.setAnimation(null);
                    iv_right_play.setImageResource(R.drawable.icon_video_v_play);
                }
                //显示下载
                if (msg.getRank() == 0) {
                    // At 0 the button is also forced visible. Ranks between 1 and 99 leave the
                    // button as the last bind set it.
                    iv_right_play.setAnimation(null);
                    iv_right_play.setVisibility(View.VISIBLE);
                    iv_right_play.setImageResource(R.drawable.icon_video_v_play);
                }

                // The overlay is reset to invisible, with no listener and no animation, before
                // being re-evaluated, so a recycled row cannot keep another message's spinner or
                // retry handler.
                rl_right_video_status_id.setVisibility(View.INVISIBLE);
                rl_right_video_status_id.setOnClickListener(null);
                iv_right_video_status_id.setAnimation(null);
                // A non-empty tmpid marks a message sent from this device whose upload is tracked;
                // other messages hide the overlay.
                if (!StringUtils.isEmpty(msg.getTmpid())) {
                    rl_right_video_status_id.setVisibility(View.VISIBLE);

                    // While committing, the overlay spins the tip animation on the minus icon and
                    // shows the progress, e.g. rank 45 gives the sending label plus "(45%)...". A
                    // null or unknown isCommitting value leaves the overlay visible with whatever
                    // icon and text it already had.
                    if (msg.getIsCommitting() != null && "Y".equals(msg.getIsCommitting())) {
                        Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        iv_right_video_status_id.setImageResource(R.drawable.sy_minus);
                        iv_right_video_status_id.setAnimation(operatingAnim);
                        tv_send_percent.setText(act.getString(R.string.lb_sending) + "(" + msg.getRank() + "%)...");
                    } else if (msg.getIsCommitting() != null && "N".equals(msg.getIsCommitting())) {

                        // The "N" case is a failed upload: exception icon, retry label, and a tap
                        // handler that restarts the upload using gno and tmpid.
                        rl_right_video_status_id.setTag(msg.getGno());
                        iv_right_video_status_id.setAnimation(null);
                        iv_right_video_status_id.setImageResource(R.drawable.sy_exception);
                        tv_send_percent.setText(act.getString(R.string.lb_retry));

                        rl_right_video_status_id.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The spinner and sending text are shown first and reverted below
                                // if there is no network.
                                Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                iv_right_video_status_id.setImageResource(R.drawable.sy_minus);
                                iv_right_video_status_id.setAnimation(operatingAnim);

                                tv_send_percent.setText(act.getString(R.string.lb_sending) + "(" + msg.getRank() + "%)...");

                                // With a network, the shared GMsg is marked committing before
                                // startUpload is called with the gno as a string, the tmpid, 0 and
                                // the group, so gno must be non-null. Without a network, the
                                // exception state returns and an error message is shown.
                                if (MyApp.getInstance().isNetworkConnected()) {
                                    msg.setIsCommitting("Y");
                                    LoadChatDataUtils.startUpload(act, msg.getGno().toString(), msg.getTmpid(), 0, gp);
                                } else {
                                    iv_right_video_status_id.setAnimation(null);
                                    iv_right_video_status_id.setImageResource(R.drawable.sy_exception);
                                    tv_send_percent.setText(act.getString(R.string.lb_retry));
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
                                }
                            }
                        });
                    }

                    // Checked after the Y/N branch, so a finished upload overrides it: the overlay
                    // is hidden and the UPLOAD_VIDEO_PROGRESS config row is deleted.
                    if (msg.getRank() == 100) {
                        SyConfigDao.delete(ViewHolderUtils.getDb(), "UPLOAD_VIDEO_PROGRESS");
                        rl_right_video_status_id.setVisibility(View.GONE);
                    }
                } else {
                    rl_right_video_status_id.setVisibility(View.GONE);
                }

                // Size is shown with an "M" suffix, e.g. "2.5" becomes "2.5M".
                if (!StringUtils.isEmpty(vm.getSize())) {
                    tv_size_right.setText(vm.getSize() + "M");
                } else {
                    tv_size_right.setText("");
                }

                if (!StringUtils.isEmpty(vm.getTm())) {
                    // tm holds seconds as a decimal string, truncated before scaling: "12.7"
                    // becomes 12, then 12000 ms. A non-numeric tm throws NumberFormatException,
                    // and an empty formatted result leaves the label's previous text.
                    String tm = FormatUitl.getTimeFromMillisecond(Double.valueOf(vm.getTm()).longValue() * 1000L);
                    if (!StringUtils.isEmpty(tm)) {
                        tv_tm_right.setText(tm);
                    }
                } else {
                    tv_tm_right.setText("");
                }
            } else {
                // Mirror of the right branch with side key "left", plus tag avatars, but with no
                // upload overlay.
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left,
                        iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);

                // Tag avatars are rebuilt only for left-side messages.
                addTag(act, msg);

                // The name text is set even though the label is hidden on the next step.
                if (!StringUtils.isEmpty(msg.getNm())) {
                    tv_name_left.setText(msg.getNm());
                } else {
                    tv_name_left.setText("");
                }

                tv_name_left.setVisibility(View.GONE);
                iv_left_pic.setTag(vm.getPic());
                if (!StringUtils.isEmpty(vm.getPic())) {
                    if (StringUtils.isHttp(vm.getPic())) {
                        ImageLoader.getInstance().displayImage(vm.getPic(), iv_left_pic, ImageUtil.getHighImageOptionsInstance());
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + vm.getPic(), iv_left_pic, ImageUtil.getHighImageOptionsInstance());
                    }
                } else {
                    iv_left_pic.setImageResource(R.drawable.empty);
                }
                iv_left_pic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (token_type != null && "anony".equals(token_type)) {
                            act.startActivity(new Intent(act, LoginAct.class));
                        } else {
                            ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden,position, adminIds, null, null, token_type);
                        }
                        return false;
                    }
                });

                ll_left_msg.setVisibility(View.VISIBLE);
                ll_right_msg.setVisibility(View.GONE);

                iv_left_play.setTag(vm.getVideo());
                iv_left_play.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //1.判断网络
                        String url = vm.getVideo();
                        // Same decision order as the right side: no network blocks playback, http
                        // streams, and only a bare file name launches local playback.
                        if (!MyApp.getInstance().isNetworkConnected()) {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
                        } else if (url.startsWith("http")) {
                            JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, vm.getVideo(), "", vm.getSize());
                        } else {
                            //3.播放本地视频
                            if (url.lastIndexOf("/") < 0) {// 不包含路径信息
                                // An empty name returns early here too, so neither logging call
                                // below runs.
                                if (StringUtils.isEmpty(url)) {
                                    DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
                                    return;
                                }
                                File vrcRoot = new File(Const.VCR_SAVE_PATH);
                                if (!vrcRoot.exists()) {
                                    vrcRoot.mkdirs();
                                }
                                File amrFile = new File(vrcRoot, url);
                                amrFile.getAbsolutePath();
                                Intent Intent = new Intent(act, PlayVideoSurfaceAct.class);
                                Intent.putExtra("url", v.getTag().toString());
                                Intent.putExtra("type", "SMALL_VIDEO");
                                Intent.putExtra("msg",msg);
                                act.startActivity(Intent);
                            }
                        }
                        // Logging and the MSG_IN trace run after every path except the early
                        // return.
                        logShareAction(act, msg.getMid(), "open_video", msg.getOid());
                        if (msg.getGmid() != null) {
                            Intent intent = new Intent(act, ClickActionTraceService.class);
                            intent.putExtra("act", "MSG_IN");
                            intent.putExtra("ext", msg.getGmid());
                            act.startService(intent);
                        }
                    }
                });

                //显示上传状态
                if (msg.getRank() == 100) {
                    // The same rank handling as the right play button: 100 and 0 reset to the play
                    // icon, and 0 also forces visibility.
                    iv_left_play.setAnimation(null);
                    iv_left_play.setImageResource(R.drawable.icon_video_v_play);
                }
                //显示下载
                if (msg.getRank() == 0) {
                    iv_left_play.setAnimation(null);
                    iv_left_play.setVisibility(View.VISIBLE);
                    iv_left_play.setImageResource(R.drawable.icon_video_v_play);
                }

                if (!StringUtils.isEmpty(vm.getSize())) {
                    // Size and duration are formatted exactly as on the right side.
                    tv_size_left.setText(vm.getSize() + "M");
                } else {
                    tv_size_left.setText("");
                }

                if (!StringUtils.isEmpty(vm.getTm())) {
                    // Seconds string truncated to whole seconds and scaled to milliseconds before
                    // formatting.
                    String tm = FormatUitl.getTimeFromMillisecond(Double.valueOf(vm.getTm()).longValue() * 1000L);
                    if (!StringUtils.isEmpty(tm)) {
                        tv_tm_left.setText(tm);
                    }
                } else {
                    tv_tm_left.setText("");
                }
            }
        }
    }


    /**
     * Parses the message's tags JSON into OrgTags and shows at most the first three as small
     * avatars. For example, five tags yield three views and an empty tags string yields none.
     */
    private void addTag(final Context chatAct, GMsg gMsg) {

        ArrayList<OrgTags> tags = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic element type at runtime so Gson
        // builds OrgTags objects, not plain maps.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            // Gson can return null for a null JSON value; the check below handles that along with
            // an empty list.
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Clearing first keeps a recycled row from stacking avatars from earlier binds.
        ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {

            int count = 0;
            // count becomes min(size, 3).
            if (tags.size() >= 3) count = 3;
            else count = tags.size();

            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflated with attachToRoot false so the layout params come from ll_tags, and
                // then added once by addView below.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                // A tag without an image shows the head_no_f placeholder.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only tags with a url keep the OrgTags object as the view's tag and stay enabled;
                // the rest are disabled.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                } else {
                    mImg.setEnabled(false);
                }
                ll_tags.addView(btn);
            }
        }
    }

    /**
     * Confirm dialog for downloading a video; size fills the message text and type selects which
     * play button DownType animates.
     */
    private void showDownDialog(final GroupChatAct act, final GMsg msg, String size, final String url, final String type) {
        //显示确定下载视频提示框
        final AlertDialog downDialog = new AlertDialog.Builder(act).create();
        // The window's content view is set after show() so the custom layout replaces the one
        // AlertDialog installs when it is shown.
        downDialog.show();
        downDialog.getWindow().setContentView(R.layout.dialog_confirm);
        // A ColorDrawable of 0 makes the window background transparent, so only the custom layout
        // draws.
        downDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_content = (TextView) downDialog.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) downDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) downDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(R.string.lb_sure);
        tv_cancel.setText(R.string.lb_cancel);
        // msg_down_vedio_tip takes the size as its format argument.
        tv_content.setText(act.getString(R.string.msg_down_vedio_tip, size));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定下载后操作
                DownType(act, msg, type);
                // Dismissed after DownType so the spinner and broadcast start before the dialog
                // closes.
                downDialog.dismiss();

            }
        });
    }

    //区分 左右位置确认下载后操作
    private void DownType(final GroupChatAct act, GMsg msg, String type) {
        //启动下载操作
        if (type.equals("left")) {
            // A type of "left" animates the left play button; any other value animates the right
            // one. type must be non-null because equals is called on it.
            iv_left_play.setImageResource(R.drawable.sy_minus);
            // The spinner loads the tip animation with a linear interpolator, as the upload
            // overlay does.
            Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            iv_left_play.setAnimation(operatingAnim);

        } else {
            iv_right_play.setImageResource(R.drawable.sy_minus);
            Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            iv_right_play.setAnimation(operatingAnim);
        }

        // The download request goes out as a local broadcast carrying type SMALL_VIDEO and the
        // message; only receivers registered with LocalBroadcastManager in this process get it.
        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN");
        intent.putExtra("type", "SMALL_VIDEO");
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
    }

    /**
     * Starts LogShareService with the message id and action type only when mid is non-empty; the
     * tid extra is added only when it is non-null.
     */
    private void logShareAction(Context act, String mid, String tp, String tid) {
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);

            if (tid != null) {
                intent.putExtra("tid", tid);
            }

            act.startService(intent);
        }
    }

}
