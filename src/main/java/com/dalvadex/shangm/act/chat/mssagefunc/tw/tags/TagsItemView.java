/*
 * Holds one row of the tag list: it shows the tag name, shows a tick when the model's chooce flag
 * is "Y", and forwards taps to TagsChooseAct.clickOnItem.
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

public class TagsItemView extends RecyclerView.ViewHolder {

    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.iv_choose)
    ImageView iv_choose;
    public TagsItemView(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void fillData(final TagsChooseAct act, final TagModel model) {
        tv_name.setText(model.getTagNm());
        if(model.getChooce()!=null&&model.getChooce().equals("Y")){
            iv_choose.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the tick's space reserved in the layout.
            iv_choose.setVisibility(View.INVISIBLE);
        }
        // The model is stored on the view and read back from it in the click handler.
        ll_content.setTag(model);
        ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is forwarded only when the flag is null, or is non-empty per
                // StringUtils.isEmpty and not "Y"; a ticked row ignores taps, so a tag is removed
                // only through the strip in TagsChooseAct.
                if(model.getChooce()==null||(!StringUtils.isEmpty(model.getChooce())&&!model.getChooce().equals("Y"))){
                    TagModel tagModel=(TagModel)v.getTag();
                    act.clickOnItem(tagModel);
                }

            }
        });

    }

}
