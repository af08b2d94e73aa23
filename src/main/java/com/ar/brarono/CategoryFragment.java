package com.ar.brarono;

import android.os.Bundle;

/**
 * The review path's category list: CategoryListFragment's list, loaded from goallist.php. A tap
 * stores the category under "goal_list" and opens review_goal_list.
 */
public class CategoryFragment extends CategoryListFragment {

    public CategoryFragment() {
        categoryEndpoint = "goallist.php";
        categoryScreen = "review_goal_list";
    }

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
