package com.dalvadex.shangm.act.chat.mssagefunc.tw.tags.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalvadex.shangm.act.view.tagview.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapping row of tag chips. A tap on a chip is reported with the chip and its tag.
 */
public class TagListView extends TagFlowLayout {

	private final List<Tag> tags = new ArrayList<Tag>();
	private boolean deleteMode;
	private OnTagClickListener onTagClickListener;

	public TagListView(Context context) {
		super(context);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTags(List<Tag> list) {
		tags.clear();
		tags.addAll(list);
		removeAllViews();
		for (final Tag tag : tags) {
			final TagView view = new TagView(getContext());
			view.show(tag, deleteMode);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(view, tag);
					}
				}
			});
			addView(view);
		}
	}

	public void removeTag(Tag tag) {
		int index = tags.indexOf(tag);
		if (index >= 0) {
			tags.remove(index);
			removeViewAt(index);
		}
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		for (int i = 0; i < tags.size(); i++) {
			((TagView) getChildAt(i)).show(tags.get(i), deleteMode);
		}
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		onTagClickListener = listener;
	}

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}
}
