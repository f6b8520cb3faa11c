/*
 * Binds a chat message whose body is single-text JSON into a list row: the avatar, the sender
 * name, the text with clickable topics, links and phone numbers, and a toggle that expands or
 * collapses text longer than six lines. fillData parses the payload and tags the avatar and name
 * with the message, so their click handlers can open the sender's profile by oid. The first time a
 * message is bound (show-all state 0), a one-shot pre-draw listener measures the laid-out line
 * count. It writes the resulting state to both the message object and the database through MsgDao,
 * so later binds reuse the stored state instead of measuring again. Expanding and collapsing after
 * that only change the views and the freshly parsed text object.
 */
package com.dalvadex.shangm.act.chat.best;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.viewholder.MsgConViewAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.recomment.theme.RecommentThemeAct;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.SingleText;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.TextUrlUtil;

import org.xutils.DbManager;
import org.xutils.x;

public class BestTextView extends RecyclerView.ViewHolder {
    public ImageView iv_head;
    public TextView tv_name;
    public TextView tv_comment_all;
    public TextView tv_comment_show_all;
    public View v_line_s;

    /**
     * The fold threshold: text that lays out taller than this many lines is cut to this height and
     * gets the expand label. fillData resets it to 6 on every bind.
     */
    int lines = 6;

    /**
     * Looks up the child views once per holder, so each recycled bind through fillData reuses
     * them.
     */
    public BestTextView(View v) {
        super(v);
        iv_head = (ImageView) v.findViewById(R.id.iv_head);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        v_line_s = v.findViewById(R.id.v_line_s);
        tv_comment_all = (TextView) v.findViewById(R.id.tv_comment_all);
        tv_comment_show_all = (TextView) v.findViewById(R.id.tv_comment_show_all);
    }

    /**
     * Rebinds every view of a recycled holder, so each branch must set or clear the text, tags and
     * listeners, or values from the previously bound message would remain. If the payload does not
     * parse to a SingleText, nothing is bound at all.
     */
    public void fillData(final Object act, final Context context, final GMsg msg, final String type, ImageLoader mLoader, DisplayImageOptions options, DisplayImageOptions options2, int position) {
        final SingleText singleText = SingleText.fromJson(msg.getMsg());
        if (singleText != null) {
            if (singleText != null && !TextUtils.isEmpty(singleText.getText())) {
                singleText.getText();
            }
            // The database handle is taken here so the pre-draw listener below can persist the
            // measured fold state.
            final DbManager db = x.getDb(MyApp.daoConfig);
            if (singleText != null) {
                // The click handler reads the message back from this tag to get the oid to open.
                iv_head.setTag(msg);
                // A message with no image URL falls back to the bundled placeholder head.
                if (!StringUtils.isEmpty(msg.getImg())) {
                    mLoader.displayImage(msg.getImg(), iv_head, options2);
                } else {
                    iv_head.setImageResource(R.drawable.head_no);
                }
                iv_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg gm = (GMsg) v.getTag();
                        Intent intent = new Intent(context, FriendInfoAct.class);
                        intent.putExtra("oid", gm.getOid());
                        context.startActivity(intent);
                    }
                });

                if (msg != null) {
                    tv_name.setTag(msg);
                }
                // Has a name: the name is shown and clickable. No name but an oid: the row is
                // still clickable but shows empty text. Neither: the listener is removed, so a
                // recycled row cannot open an earlier sender.
                if (!StringUtils.isEmpty(msg.getNm())) {
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GMsg s = (GMsg) v.getTag();
                            Intent intent = new Intent(context, FriendInfoAct.class);
                            intent.putExtra("oid", s.getOid());
                            context.startActivity(intent);
                        }
                    });
                    tv_name.setText(msg.getNm());
                } else {
                    if (!StringUtils.isEmpty(msg.getOid())) {
                        tv_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GMsg s = (GMsg) v.getTag();
                                Intent intent = new Intent(context, FriendInfoAct.class);
                                intent.putExtra("oid", s.getOid());
                                context.startActivity(intent);
                            }
                        });
                        tv_name.setText("");
                    } else {
                        tv_name.setOnClickListener(null);
                        tv_name.setText("");
                    }
                }
                lines = 6;


                // State 0 means the line count was never measured. The count is only known after
                // layout, so the check waits for the next pre-draw pass, which comes after the
                // text is set further down in this method.
                if (msg != null && msg.getShowAllState() == 0) {
                    tv_comment_all.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing itself first makes the measurement run once; otherwise
                            // every redraw would re-measure and rewrite the database row.
                            tv_comment_all.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Example: text laying out to 8 lines is greater than 6, so it is
                            // capped at 6, the expand label is shown, and the folded state is
                            // stored. Text of 6 lines or fewer hides the label and stores the
                            // no-fold state.
                            if (tv_comment_all.getLineCount() > lines) {
                                tv_comment_all.setMaxLines(lines);
                                tv_comment_show_all.setVisibility(View.VISIBLE);//有更多文本
                                tv_comment_show_all.setText("全文");
                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_SHOWALL);
                            } else {
                                tv_comment_show_all.setVisibility(View.GONE);//没有更多文本：  有的是几行，更多后几行没有东西
                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_NO_SHOWALL);
                            }
                            // Returning true lets the current frame draw.
                            return true;
                        }
                    });
                } else {
                    // An already measured message skips measuring. Case 1 restores the folded view
                    // with the expand label; case 2 and any other value hide the label.
                    switch (msg.getShowAllState()) {
                        case 1:
                            tv_comment_all.setMaxLines(lines);
                            tv_comment_show_all.setVisibility(View.VISIBLE);//有更多文本
                            tv_comment_show_all.setText("全文");
                            break;
                        case 2:
                            tv_comment_show_all.setVisibility(View.GONE);//没有更多文本：  有的是几行，更多后几行没有东西
                            break;
                        default:
                            tv_comment_show_all.setVisibility(View.GONE);//没有更多文本：  有的是几行，更多后几行没有东西
                            break;
                    }
                }

                if (!StringUtils.isEmpty(singleText.getText())) {
                    SpannableString s = new SpannableString(singleText.getText());
                    // TextUrlUtil.dealContent gets the spannable text, a link colour and a
                    // callback. The clicked string passed back carries a marker substring that
                    // selects the action, and the marker is stripped off before the rest is used.
                    TextUrlUtil.dealContent(s, tv_comment_all, R.color.color_3f7ecc, null, new TextUrlUtil.OnClickString() {
                        @Override
                        public void OnClick(String s) {
                            // Topic marker: opens the theme screen with the remaining text as the
                            // title, plus the group number when the message has one.
                            if (s.contains("subject111")) {
                                String str = s.replace("subject111", "");
                                //主题：Talk About
                                Intent intent = new Intent(context, RecommentThemeAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    intent.putExtra("gno", msg.getGno());
                                }
                                intent.putExtra("title", str);
                                context.startActivity(intent);
                            } else if (s.contains("link111")) {
                                String str = s.replace("link111", "");
                                Intent bindIntent = new Intent(context, TourNewsWebActivity.class);
                                bindIntent.putExtra("url", str);
                                bindIntent.putExtra("hideShare", "Y");
                                context.startActivity(bindIntent);
                            } else if (s.contains("link112")) {
                                String str = s.replace("link112", "");
                                Intent bindIntent = new Intent(context, TourNewsWebActivity.class);
                                bindIntent.putExtra("url", str);
                                bindIntent.putExtra("hideShare", "Y");
                                context.startActivity(bindIntent);
                            } else if (s.contains("fixphone111")) {
                                String str = s.replace("fixphone111", "");

                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + str);
                                intent.setData(data);
                                context.startActivity(intent);
                            } else if (s.contains("fixphone112")) {
                                String str = s.replace("fixphone112", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + str);
                                intent.setData(data);
                                context.startActivity(intent);
                            }
                        }
                    });
                    // Every bind with text starts folded, whatever state the switch above
                    // restored.
                    tv_comment_all.setMaxLines(lines);
                    // The tag keeps the raw, unspanned text for the body click handler below.
                    tv_comment_all.setTag(singleText.getText());
                    tv_comment_show_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The label's current text is the toggle state. If it reads the expand
                            // label, lines become unlimited and the label switches to the collapse
                            // label; otherwise it folds back to six lines.
                            if (((String) ((TextView) v).getText()).equals("全文")) {
                                tv_comment_all.setMaxLines(Integer.MAX_VALUE);//显示多行
                                tv_comment_show_all.setText("收起");
                                // The flag lives only on this parsed object, which is rebuilt on
                                // every bind, so an expanded row comes back folded after it is
                                // rebound.
                                singleText.setShowAllText(true);
                            } else {
                                tv_comment_all.setMaxLines(lines);
                                tv_comment_show_all.setText("全文");
                                singleText.setShowAllText(false);
                            }

                        }
                    });

                    // Tapping the text body opens MsgConViewAct with the full raw text from the
                    // tag under the "txt" key.
                    tv_comment_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag().toString() != null) {
                                Intent webIntent = new Intent(context, MsgConViewAct.class);
                                webIntent.putExtra("txt", v.getTag().toString());
                                context.startActivity(webIntent);
                            }
                        }
                    });
                } else {
                    // With no text, the tag and both listeners are cleared, so a recycled row
                    // keeps no actions from the previous message.
                    tv_comment_all.setText("");
                    tv_comment_all.setTag(null);
                    tv_comment_all.setOnClickListener(null);
                    tv_comment_show_all.setOnClickListener(null);
                }
                v_line_s.setVisibility(View.VISIBLE);
            }
        }

    }
}
