/*
 * Shows one tag row on the search screen: the tag name, plus a check mark only when the model's
 * chooce value is "Y". On a tap, it marks the model "Y" and passes its name to
 * SearchTagsAct.clickOnItem.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw.tags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.tags.TagModel;
import com.dalvadex.shangm.utils.StringUtils;

public class SearchTagItemView extends RecyclerView.ViewHolder {


    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.iv_choose)
    ImageView iv_choose;

    public SearchTagItemView(View itemView) {
        super(itemView);
        // ButterKnife fills the @BindView fields from itemView here, and fillData relies on them
        // being set.
        ButterKnife.bind(this, itemView);
    }

    public void fillData(SearchTagsAct act, TagModel model) {
        tv_name.setText(model.getTagNm());
        if (model.getChooce()!=null&&model.getChooce().equals("Y")){
            iv_choose.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a
            // row is marked.
            iv_choose.setVisibility(View.INVISIBLE);
        }
        // The model is stored on the clickable view, and the listener reads it back from the
        // tapped view's tag.
        ll_content.setTag(model);
        ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a null value or a non-empty value other than "Y" passes, so a row whose
                // value is "Y" or empty ignores taps.
                if (model.getChooce()==null||(!StringUtils.isEmpty(model.getChooce())&&!model.getChooce().equals("Y"))){
                    TagModel model = (TagModel) v.getTag();
                    model.setChooce("Y");
                    act.clickOnItem(model.getTagNm());

                }
            }
        });

    }
}
