/*
 * Serves the tutorial pages by using each page's layout id as its view type. getItemViewType
 * returns the id, onCreateViewHolder inflates it, and nothing is bound afterwards.
 */
package com.dalleria.oneaccessex.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleria.oneaccessex.R;

/**
 * 튜토리얼 ViewPager2 의 페이지. 페이지마다 레이아웃 하나를 보여준다.
 */
final class TutorialViewPagerAdapter extends RecyclerView.Adapter<TutorialViewPagerAdapter.PageViewHolder> {

    /**
     * Array order is page order and its length is the page count, so adding a layout here adds a
     * page.
     */
    private static final int[] pageLayouts = {
            R.layout.view_tutorial_page_1,
            R.layout.view_tutorial_page_2,
            R.layout.view_tutorial_page_3
    };

    private final LayoutInflater layoutInflater;

    TutorialViewPagerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 은 페이지 레이아웃 아이디
        return new PageViewHolder(layoutInflater.inflate(viewType, parent, false));
    }

    /**
     * Empty because each holder already shows its page's full layout, and holders are reused only
     * for the same layout id.
     */
    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        return pageLayouts[position];
    }

    @Override
    public int getItemCount() {
        return pageLayouts.length;
    }

    static final class PageViewHolder extends RecyclerView.ViewHolder {
        PageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
