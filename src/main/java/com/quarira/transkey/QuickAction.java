/*
 * Anchored popup with an up arrow, a down arrow and a container of item views that callers add,
 * built on PopupWindows. The constructor inflates a layout found by name and looks up its child
 * views. show then measures the content, places the popup above or below the anchor depending on
 * which side has more room, points the matching arrow at the anchor's centre, picks an animation
 * and displays the popup. Every layout, view and animation id is resolved by name at runtime.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarira.transkey.ba;

public class QuickAction extends PopupWindows {
	
	private View       		   rootView;
	private ImageView 		   upArrow;
	private ImageView 		   downArrow;
	private LayoutInflater 	   inflater;
	private ViewGroup 		   itemContainer;
	
	/**
	 * Animation choices for setAnimStyle; ANIM_AUTO, the default, picks a style from the anchor's
	 * horizontal position.
	 */
	public static final int ANIM_GROW_FROM_LEFT    = 1;
	public static final int ANIM_GROW_FROM_RIGHT   = 2;
	public static final int ANIM_GROW_FROM_CENTER  = 3;
	public static final int ANIM_REFLECT           = 4;
	public static final int ANIM_AUTO              = 5;
	
	/**
	 * ANCHOR_IN_WINDOW makes show read the anchor's position within its window; any other
	 * headerFlag uses screen coordinates.
	 */
	public static final int ANCHOR_IN_SCREEN      = 0;
	public static final int ANCHOR_IN_WINDOW 	  = 1;	
	
	private int animStyle;
	private LinearLayout buttonRow;
	/**
	 * The same context as the base class field, used for resource lookups.
	 */
	private Context context2;
	
	private void applyAnimStyle(int screenWidth, int anchorX, boolean onTop) {
		// arrowPos is the anchor centre minus half the arrow width, and only the ANIM_AUTO choice
		// uses it. Each case picks one of two styles depending on whether the popup sits above the
		// anchor.
		int arrowPos = anchorX - downArrow.getMeasuredWidth() / 2;
		
		switch (animStyle) {
		case ANIM_GROW_FROM_LEFT:
			popupWindow.setAnimationStyle((onTop) ? context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()) : context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
			break;

		case ANIM_GROW_FROM_RIGHT:
			popupWindow.setAnimationStyle((onTop) ? context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()) : context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
			break;
			
		case ANIM_GROW_FROM_CENTER:
			popupWindow.setAnimationStyle((onTop) ? context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()) : context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
			break;
		
		case ANIM_REFLECT:
			popupWindow.setAnimationStyle((onTop) ? context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()) : context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
			break;
			
		case ANIM_AUTO:
			
			// With screenWidth 1080, an arrowPos up to 270 takes the first branch, 271 to 809
			// takes the middle branch, and 810 or above takes the last.
			if (arrowPos <= screenWidth / 4) {
				popupWindow.setAnimationStyle((onTop) ? context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()) : context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
			} else if (arrowPos > screenWidth / 4 && arrowPos < 3 *(screenWidth / 4)) {
				popupWindow.setAnimationStyle((onTop) ? context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()) : context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
			} else {
				popupWindow.setAnimationStyle((onTop) ? context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()) : context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));

			}
				
			break;
		}
	}
	
	public void setRootViewId(int id) {
		// This must run before items are added or the popup is shown, because those steps use the
		// views found here; calling it again replaces the content view.
		rootView      = (ViewGroup) inflater.inflate(id, null);
		itemContainer = (ViewGroup) rootView.findViewById(context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
		upArrow 	  = (ImageView) rootView.findViewById(context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
		downArrow     = (ImageView) rootView.findViewById(context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
		buttonRow     = (LinearLayout) rootView.findViewById(context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName()));
	
		setContentView(rootView);
		
	}
	
	public void removeAllActionItem() {
		itemContainer.removeAllViews();
	}
	
	public void setAnimStyle(int style) {
		this.animStyle = style;
	}
	
	public void addActionItem (View actionItem) {
		itemContainer.addView(actionItem);
	}
	
	public QuickAction(Context context) {
		super(context);
		
		this.context2 = context;
		inflater  = (LayoutInflater) context.getSystemService(AlgorithmNames.decode(""));
		// The default layout is inflated in the constructor, so the child views exist before any
		// other method is called.
		int _layoutID = context.getResources().getIdentifier(ba.K(""), AlgorithmNames.decode(""), context.getPackageName());
		setRootViewId(_layoutID);
		
		animStyle = ANIM_AUTO;
	}
	
	/**
	 * arrowPos is a resource id here, not a coordinate: a value matching the looked-up id selects
	 * the down arrow, and anything else selects the up arrow. The chosen arrow's left margin
	 * centres it at popupPos, which is the anchor centre relative to the popup's left edge. The
	 * other arrow is made INVISIBLE, so it still takes up layout space.
	 */
	private void updateArrow(int arrowPos, int popupPos) {
		
		int arrowID = context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName());
		
		ImageView arrowUsed   = (arrowPos == arrowID) ? downArrow : upArrow;
		ImageView arrowHidden = (arrowPos == arrowID) ? upArrow   : downArrow;

		// The down arrow's measured width is used for whichever arrow is shown.
		final int arrowWidth = downArrow.getMeasuredWidth();

		arrowUsed.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)arrowUsed.getLayoutParams();

		param.leftMargin = popupPos - (arrowWidth / 2);

		arrowHidden.setVisibility(View.INVISIBLE);
	}
	
	public void show (View anchor, int headerFlag, int width) {
		// applyLayout runs first and throws if no content view has been set.
		applyLayout(width);
		
		int xPos, yPos;
		
		int arrowPos;
		
		int[] location = new int[2];
		
		if(headerFlag == ANCHOR_IN_WINDOW)
			anchor.getLocationInWindow(location);
		else
			anchor.getLocationOnScreen(location);

		Rect anchorRect  = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Measuring here gives the popup's size, which the placement below needs before the popup
		// is shown.
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int rootHeight  = rootView.getMeasuredHeight();
		int rootWidth   = rootView.getMeasuredWidth();	
		
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// If the popup would overflow the right edge, its right edge is aligned with the anchor's:
		// with anchor left 900, anchor width 100 and popup width 300 on a 1080 screen, xPos is 900
		// - 200 = 700. Otherwise, a wider anchor centres the popup on it, and a narrower one
		// aligns the left edges.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth-anchor.getWidth());
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth/2);
			} else {
				xPos = anchorRect.left;
			}
		}
		
		int dyTop       = anchorRect.top;
		int dyBottom    = screenHeight - anchorRect.bottom;
	
		// The popup goes on the side of the anchor with more vertical space; a tie places it
		// below.
		boolean onTop   = (dyTop > dyBottom) ? true : false;
		
		if (onTop) {
			// When the popup is taller than the space above, it is pinned 15 pixels from the top.
			if (rootHeight > dyTop) {
				yPos 	  = 15;
				buttonRow.getLayoutParams();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			
			if (rootHeight > dyBottom) { 
				buttonRow.getLayoutParams();
			}
		}
		
		// Both values are resource ids looked up by name; the one passed tells updateArrow which
		// arrow to show.
		arrowPos = context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName());
		int arrowPosDown = context2.getResources().getIdentifier(AlgorithmNames.decode(""), ba.K(""), context2.getPackageName());
		updateArrow(!onTop ? arrowPosDown : arrowPos, anchorRect.centerX()-xPos);
		// ANIM_AUTO receives the anchor centre as its horizontal position.
		applyAnimStyle(screenWidth, anchorRect.centerX(), onTop);
		// With NO_GRAVITY, xPos and yPos are offsets from the top-left corner.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	public View getRootView() {
		return this.rootView;
	}
	public boolean isShowing() {
		return popupWindow.isShowing();
	}
}
