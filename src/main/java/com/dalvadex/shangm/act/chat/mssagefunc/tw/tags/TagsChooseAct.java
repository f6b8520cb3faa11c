/*
 * Lets the user pick up to four tag names and returns them to the caller; the names appear both as
 * a scrolling list of server tags and as a removable tag strip. The starting selection arrives in
 * the "tagStrList" extra. onCreate binds views, initView wires the list, strip and buttons, and
 * bindData posts a request whose reply LoadProHandler loads into msgs and caches through TagsDao.
 * tagStrList is the single record of the choice: a row tap (clickOnItem), a result from
 * SearchTagsAct (onActivityResult) and a tap on a strip tag each edit it, set the "Y"/"N" flag on
 * the matching TagModel and rebuild tags from it. The right-hand button returns the list under
 * TAG_LIST.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw.tags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.Tag;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.TagListView;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview.TagView;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.TagsDao;
import com.dalvadex.shangm.model.tags.TagModel;
import com.dalvadex.shangm.model.tags.TagsModelResp;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class TagsChooseAct extends BaseAct implements View.OnClickListener {
    public static final String TAG = "TagsChooseAct";
    /**
     * Extra key under which the chosen names are returned in the result Intent.
     */
    public static final String TAG_LIST = "TAG_LIST";
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.iv_right)
        ImageView iv_right;
    @BindView(R.id.tv_title)
        TextView tv_title;
    @BindString(R.string.lb_tag_title)
        String title;
    @BindView(R.id.rc_tags)
        RecyclerView rc_tags;
    @BindView(R.id.iv_search_id)
        LinearLayout iv_search_id;
    private TagsChooseAdapter adapter;

    @BindView(R.id.tv_right)
    TextView tv_right;

   InputMethodManager inputMethodManager;
    private LinearLayoutManager mLayoutManager;
    /**
     * Rows of the server list; the adapter holds this same list object, so each clear or addAll
     * here must be followed by notifyDataSetChanged.
     */
    private List<TagModel> msgs;
    MyProgressDialog progressDialog;

    public String optId;
    /**
     * Request code for SearchTagsAct; onActivityResult acts only on this code.
     */
    private static final int EDIT_TAGSS = 0x401;
    /**
     * Strip entries rebuilt from tagStrList after every change, each Tag's id being its position
     * in tagStrList at rebuild time.
     */
    private List<Tag> tags;
    private TagListView tagview;
    /**
     * The current selection in insertion order, held to four entries by the size>=4 checks before
     * each add.
     */
    private List<String> tagStrList;

    @BindView(R.id.tv_tag_title)
        TextView tv_tag_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tags_choose);
        // The caller may pass a prior selection; a missing extra becomes an empty list, so later
        // add and size calls need no null check.
        tagStrList= (List<String>) getIntent().getSerializableExtra("tagStrList");
        if(tagStrList==null) tagStrList=new ArrayList<String>();
        // Binding must happen before initView, which reads the bound views.
        ButterKnife.bind(this);
        initView();
        bindData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    void initView(){
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        super.initView(title, tv_title, iv_left,null,this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("完成");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is refused with a prompt instead of returning a result.
                if(tagStrList!=null&&tagStrList.size()==0){
                    DialogUtils.showMessage(mContext, "请选择标签");
                }else{
                    // Copied into an ArrayList because putStringArrayListExtra takes that type,
                    // while the field is declared as List.
                    ArrayList<String> tagsSt=new ArrayList<String>();
                    tagsSt.addAll(tagStrList);
                    Intent intent=new Intent();
                    intent.putStringArrayListExtra(TAG_LIST,tagsSt);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        });
        mLayoutManager = new LinearLayoutManager(mContext);
        rc_tags.setLayoutManager(mLayoutManager);
        rc_tags.setItemAnimator(new DefaultItemAnimator());
        msgs = new ArrayList<TagModel>();
        // The adapter shares msgs and receives this activity so that rows can call back into
        // clickOnItem.
        adapter = new TagsChooseAdapter(mApp,this,msgs);
        rc_tags.setAdapter(adapter);
        iv_search_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchTagsAct.class);
                Bundle bundle=new Bundle();
                // Passes the current selection to the search screen, whose answer comes back in
                // onActivityResult under EDIT_TAGSS.
                bundle.putSerializable("tagStrList", (Serializable) tagStrList);
                intent.putExtras(bundle);
                startActivityForResult(intent, EDIT_TAGSS);
            }
        });

        tagview = (TagListView)findViewById(R.id.tagview);
        tagview.setDeleteMode(true);
        tags=new ArrayList<Tag>();
        // With a prior selection the strip is filled and shown at once; otherwise it keeps its
        // layout visibility until the first pick.
        if(tagStrList!=null&&tagStrList.size()>0){
            tags.clear();
            for (int i = 0; i < tagStrList.size(); i++) {
                Tag tempTag = new Tag();
                // The id is set to the index so that a later tap on this strip tag can be matched
                // back to its position in tagStrList.
                tempTag.setId(i);
                tempTag.setTitle(tagStrList.get(i));
                tags.add(tempTag);
            }
            tagview.setTags(tags);
            tagview.setVisibility(View.VISIBLE);
            tv_tag_title.setVisibility(View.VISIBLE);
        }

        tagview.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                tagview.removeTag(tag);
                // The tag's id was set to its position in tagStrList, and the strip is renumbered
                // below after every removal, so ids keep matching positions.
                tagStrList.remove(tag.getId());
                // Only the first row with the same name is unticked before the list refreshes.
                for(TagModel model:msgs){
                    if(model.getTagNm()!=null&&tag.getTitle()!=null&&model.getTagNm().equals(tag.getTitle())){
                        model.setChooce("N");
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                // An empty selection hides the strip and its title; otherwise the strip is rebuilt
                // so ids 0..n-1 match the shortened list.
                if(tagStrList.size()==0){
                    tagview.setVisibility(View.GONE);
                    tv_tag_title.setVisibility(View.GONE);
                }else{
                    tags.clear();
                    for (int i = 0; i < tagStrList.size(); i++) {
                        Tag tempTag = new Tag();
                        tempTag.setId(i);
                        tempTag.setTitle(tagStrList.get(i));
                        tags.add(tempTag);
                    }
                    tagview.setTags(tags);
                    tagview.setVisibility(View.VISIBLE);
                    tv_tag_title.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case EDIT_TAGSS:
                    // Checked before the result is read, so a fifth tag is rejected with a message
                    // and nothing changes.
                    if(tagStrList.size()>=4){
                        DialogUtils.showMessage(mContext,getString(R.string.lb_tag_choose_more));
                        return;
                    }
                    // The name the search screen returns under "result" is appended to the end of
                    // the selection.
                    String result = data.getStringExtra("result");
                    tagStrList.add(result);
                    // Ticks the first server row with that name, if there is one; a name not
                    // present in msgs shows only in the strip.
                    for(TagModel model:msgs){
                        if(model.getTagNm()!=null&&result!=null&&model.getTagNm().equals(result)){
                            model.setChooce("Y");
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    tags.clear();
                    for (int i = 0; i < tagStrList.size(); i++) {
                        Tag tempTag = new Tag();
                        tempTag.setId(i);
                        tempTag.setTitle(tagStrList.get(i));
                        tags.add(tempTag);
                    }
                    tagview.setTags(tags);
                    tagview.setVisibility(View.VISIBLE);
                    tv_tag_title.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    void bindData(){
        // When offline, only an error message is shown and the list stays empty.
        if (mApp.isNetworkConnected()) {
            RequestParams httpRequest = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/groupMsg/152112");
            // The reply reaches LoadProHandler, which dismisses the progress dialog that is opened
            // right after posting under the key "TagsChooseAct".
            HttpUtil.getInstance().HttpPost(httpRequest, new TagsChooseAct.LoadProHandler() , null, null);
            progressDialog = DialogUtils.showProgress("TagsChooseAct", mContext, null,
                    false);
        } else
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
            case R.id.iv_clear:
                msgs.clear();
                adapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }
    /**
     * Called from a row tap. It adds the row's name unless that name is already selected or four
     * names are already chosen; in either case a message is shown and nothing changes. Example:
     * with ["a","b"] chosen, tapping "c" ticks its row and the strip becomes a(0), b(1), c(2).
     */
    public void clickOnItem(TagModel tagModel){
        String tagStr=tagModel.getTagNm();
        boolean haveSame=false;
        if(tagStrList!=null&&tagStrList.size()>0){
            for(String str:tagStrList){
                if(str!=null&&tagStr!=null&&str.equals(tagStr)){
                    haveSame=true;
                    break;
                }
            }
        }
        if(haveSame){
            DialogUtils.showMessage(mContext, "已有相同的标签");
        }else{
            if(tagStrList.size()>=4){
                DialogUtils.showMessage(mContext,getString(R.string.lb_tag_choose_more));
                return;
            }
            // The row flag, tagStrList and the strip are updated together so that the list tick
            // and the strip agree.
            tagModel.setChooce("Y");
            adapter.notifyDataSetChanged();
            tagStrList.add(tagStr);
            tags.clear();
            for (int i = 0; i < tagStrList.size(); i++) {
                Tag tempTag = new Tag();
                tempTag.setId(i);
                tempTag.setTitle(tagStrList.get(i));
                tags.add(tempTag);
            }
            tagview.setTags(tags);
            tagview.setVisibility(View.VISIBLE);
            tv_tag_title.setVisibility(View.VISIBLE);
        }

    }
    private void filterData(String filterStr){
        // Looks up cached tags matching filterStr in the local database; a null or empty result
        // leaves the current rows unchanged rather than clearing them.
        List<TagModel> filterDataList = TagsDao.searchByChar(mApp.db, filterStr);
        if (filterDataList != null
                && filterDataList.size() > 0) {
            msgs.clear();
            msgs.addAll(filterDataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created in bindData during onCreate, so it runs on the UI thread; what 0 carries the
     * response body and what 1 carries an exception.
     */
    private class LoadProHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress("TagsChooseAct");
            // A reply without a payload only dismisses the dialog.
            if (msg.obj == null) {
                DialogUtils.disProgress("TagsChooseAct");
                return;
            }
            DialogUtils.disProgress("TagsChooseAct");
            switch (msg.what) {
                case 0:
                    TagsModelResp model = TagsModelResp.fromJson(msg.obj
                            .toString());
                    // Error code "0" marks success; any other code leaves both the list and the
                    // cache untouched.
                    if (model.getError().equals("0")) {
                        msgs.clear();
                        msgs.addAll(model.getTags());
                        // Rows whose names are already selected are ticked, so a prior selection
                        // shows as ticks in the fresh list.
                        if(tagStrList!=null&&tagStrList.size()>0){
                            for(TagModel tagModel:msgs){
                                for(String tagStr: tagStrList){
                                    if(tagStr!=null&&tagModel.getTagNm()!=null&&tagStr.equals(tagModel.getTagNm())){
                                        tagModel.setChooce("Y");
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The local cache is replaced wholesale: all rows are deleted, then each
                        // fetched tag is saved, and filterData later searches this data.
                        TagsDao.delAllData(mApp.db);
                        List<TagModel> tags = model.getTags();
                        for (TagModel tag : tags) {
                            TagsDao.saveData(mApp.db, tag);
                        }
                    }
                    break;

                case 1:// 异常
                    // Failures are passed to handleSyException with the exception object.
                    handleSyException(msg.obj);
                    break;
            }
        }
    }

    private class EditListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                String tagStr="";
                if(tagStr.length()>12) tagStr=tagStr.substring(0,11);
                boolean haveSame=false;
                if(tagStrList!=null&&tagStrList.size()>0){
                    for(String str:tagStrList){
                        if(str!=null&&tagStr!=null&&str.equals(tagStr)){
                            haveSame=true;
                            break;
                        }
                    }
                }
                if(haveSame){
                    DialogUtils.showMessage(mContext, "已有相同的标签");
                    return false;
                }
                Intent intent = new Intent();
                intent.putExtra("result", tagStr);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            return false;
        }
    }
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
