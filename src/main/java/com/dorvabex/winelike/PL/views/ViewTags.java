/*
 * A flow layout of tag chips for one wine. add_tag creates a ViewTag, checked when the user's tag
 * list in the Data singleton already holds that name for the wine. onMeasure and onLayout walk the
 * children in order, placing each to the right of the previous one and starting a new line when it
 * would overrun the width. Chip clicks come back through OnChecked, which saves or removes the tag
 * for the wine, so set_vino_id must be called before tags are added.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorvabex.winelike.BL.UserListsManager;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityTag;

public class ViewTags extends ViewGroup implements ViewTag.OnCheckedListener
{
    /**
     * Stays null until set_vino_id is called; while it is null, add_tag adds nothing.
     */
    String vino_id=null;

	public ViewTags(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public void set_vino_id(String p_vino_id)
	{
		vino_id=p_vino_id;
	}

	public void add_tag(String p_text)
	{
		if (vino_id!=null) {
			boolean is_checked=false;

			// Linear scan of every tag the user has; a match needs both the wine id and the tag
			// name to be equal.
			for (EntityTag tag_item : Data.get_instance().usuario.list_tag) {
				if (tag_item.vino_id.equals(vino_id) && tag_item.nombre.equals(p_text)) {
					is_checked = true;
					break;
				}
			}

			if (is_checked)
				addView(make_tag(p_text,true));
			else
				addView(make_tag(p_text, false));
		}
	}

	public View make_tag(String p_text,boolean p_checked)
	{
	    return new ViewTag(getContext(),p_text,p_checked,this);
	}

	// Determines the size of the entire flow layout
	// by measuring its children and wrapping them into lines.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    int line_height = 0;

	    // Only the left padding is subtracted, while x starts at that padding, so children wrap
	    // against the spec width less the left padding.
	    int parent_width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft();
	    int parent_height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
	    int child_count = getChildCount();
	    int x = getPaddingLeft();
	    int y = getPaddingTop();
	    
	    for (int i = 0; i < child_count; i++) 
	    {
	        View child = getChildAt(i);

	        if (child.getVisibility() != View.GONE) 
	        {
	            // Children are measured UNSPECIFIED, so each takes its natural size and is moved
	            // to a new line rather than squeezed.
	            measureChild(child, MeasureSpec.makeMeasureSpec(parent_width,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(parent_height,MeasureSpec.UNSPECIFIED));
	            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
	            int child_width = child.getMeasuredWidth() + lp.leftMargin+ lp.rightMargin;
	            int child_height = child.getMeasuredHeight() + lp.topMargin+ lp.bottomMargin;

	            // Wrap this line
	            if ((x + child_width) > parent_width) 
	            {
	                x = getPaddingLeft();
	                y += line_height;
	                line_height = 0;
	            }

	            // The child counts in the line it lands on, after any wrap.
	            line_height = Math.max(line_height, child_height);
	            x += child_width;
	        }
	    }

	    // In UNSPECIFIED mode the height is the content height, for example two 40 px lines give
	    // 80 plus the top padding. Under AT_MOST the content height is used only if it is smaller
	    // than the limit. EXACTLY keeps the spec height less padding.
	    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
	        parent_height = y + line_height;
	    
	    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && y + line_height < parent_height)
	        parent_height = y + line_height;

	    setMeasuredDimension(parent_width, parent_height);
	}

	// Position all children within this
	// flow layout.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
	    int line_height = 0;
	    int child_count = getChildCount();

	    // Wraps against the full width given by the layout bounds.
	    int width = r - l;
	    int x = getPaddingLeft();
	    int y = getPaddingTop();

	    for (int i = 0; i < child_count; i++) 
	    {
	        View child = getChildAt(i);

	        if (child.getVisibility() != View.GONE) 
	        {
	            int child_width = child.getMeasuredWidth();
	            int child_height = child.getMeasuredHeight();
	            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

	            // Unlike onMeasure, this wrap test counts only the left margin together with the
	            // child width.
	            if ((x + child_width+lp.leftMargin) > width) 
	            {
	                x = getPaddingLeft();
	                y += line_height;// move to next line
	                line_height = 0;
	            }

	            // Line height includes the top margin, matching the space the child takes below y.
	            line_height = Math.max(line_height, lp.topMargin+child_height);

	            // Each child is offset by its left and top margins; right and bottom margins are
	            // not applied here.
	            child.layout(lp.leftMargin+x, lp.topMargin+y,x + child_width+lp.leftMargin,y + child_height+lp.topMargin);
	            x += lp.leftMargin+child_width;
	        }
	    }
	}
	
	 @Override
	 protected LayoutParams generateDefaultLayoutParams() 
	 {
	     // Children added without params or inflated from XML get MarginLayoutParams, which the
	     // casts in onMeasure and onLayout require.
	     return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	 }

	 @Override
	 protected LayoutParams generateLayoutParams(LayoutParams p) 
	 {
	     return new MarginLayoutParams(p);
	 }

	 @Override
	 public LayoutParams generateLayoutParams(AttributeSet attrs) 
	 {
	     return new MarginLayoutParams(getContext(), attrs);
	 }
	 
	/**
	 * Called by a ViewTag after its click, with the tag's new state; the change is saved against
	 * the wine set by set_vino_id.
	 */
	@Override
	public void OnChecked(boolean p_checked, String p_tag)
	{
		if (p_checked) new UserListsManager().add_remove_tag(getContext(),UserListsManager.LIST_ACTIONS.SAVE,vino_id,p_tag);
		else           new UserListsManager().add_remove_tag(getContext(),UserListsManager.LIST_ACTIONS.REMOVE,vino_id,p_tag);
	}
}
