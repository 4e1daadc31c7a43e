/*
 * Provides a two-tab home screen that swaps a shelf fragment and a book-city fragment inside one
 * FrameLayout using hide and show instead of a pager. Both fragments are added in initViews, and
 * currentFragment tracks which one is visible. switchFragment relies on currentFragment, so
 * initViews must run before any tab click or goToBookCity. An indicator image under each tab is
 * made visible for the selected tab. Like the pager version, initData checks the network, retrying
 * every 5 seconds while offline, and starts UpdateBookServer.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.ui.fragments.BookCityFragment;
import com.alvevia.just.reader.mvp.ui.fragments.ShelfFragment;
import com.alvevia.just.reader.mvp.ui.fragments.base.BaseFragment;
import com.alvevia.just.reader.utils.UpdateBookServer;
import com.alvevia.just.reader.utils.SystemUtils;

public class MainActivity2 extends BaseActivity {

    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.ivBookShelf)
    ImageView ivBookShelf;
    @BindView(R.id.llBookShelf)
    LinearLayout llBookShelf;
    @BindView(R.id.ivBookRank)
    ImageView ivBookRank;
    @BindView(R.id.llBookRank)
    LinearLayout llBookRank;
    @BindView(R.id.searchView)
    ImageView searchView;
    @BindView(R.id.content)
    FrameLayout content;
    FragmentManager fragmentManager;

    private Fragment currentFragment;
    BookCityFragment bookCityFragment;
    ShelfFragment shelfFragment;

    private void switchFragment(final Fragment targetFragment) {
        // Hide and show keep a fragment's instance and state instead of recreating it, and
        // switching to the fragment already shown does nothing.
        if (targetFragment != this.currentFragment) {// 如果不是同个fragment则切换

            FragmentTransaction transaction;
            if (!targetFragment.isAdded()) {// 如果前面没有添加，先添加。第一次使用切换的时候需要
                // currentFragment must be non-null here, because hide is called on it.
                transaction = getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.content, targetFragment);
            } else {
                transaction = getSupportFragmentManager().beginTransaction().hide(currentFragment).show(targetFragment);
            }
            transaction.commit();
            // The tracker is updated right after commit. The transaction itself runs
            // asynchronously, but later calls compare against the new target at once.
            this.currentFragment = targetFragment;//改变当前fragment
        }
    }



    private void checkNetwork() {
        if (!SystemUtils.isNetworkConnected(this)) {
            DialogUIUtils.showToast("网络出错，请连接网络");
            //5秒之后重新加载
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    checkNetwork();
                }
            }, 5000);

        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main2;
    }

    /**
     * This is public so code outside the activity can hide or show the search icon.
     */
    public void setSearchVisible(boolean visible) {
        searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViews() {
        fragmentManager = getSupportFragmentManager();
        bookCityFragment = new BookCityFragment();
        shelfFragment = new ShelfFragment();
        ivBookShelf.setVisibility(View.VISIBLE);
        ivBookRank.setVisibility(View.INVISIBLE);


        // The book-city fragment is added first and then hidden in the next transaction, so both
        // fragments are attached but only the shelf is visible at start.
        getSupportFragmentManager().beginTransaction().add(R.id.content, bookCityFragment).commit();
        getSupportFragmentManager().beginTransaction().hide(bookCityFragment).add(R.id.content, shelfFragment).commit();
        // Starting with the shelf as current means the first switch hides the shelf and shows the
        // book-city fragment.
        currentFragment = shelfFragment;
    }

    @Override
    public void initData() {
        checkNetwork();
        startService(new Intent(this, UpdateBookServer.class));
    }

    public void goToBookCity() {
        // The indicators are set to match the rank tab so they agree with the fragment that
        // switchFragment shows.
        ivBookShelf.setVisibility(View.INVISIBLE);
        ivBookRank.setVisibility(View.VISIBLE);
        switchFragment(bookCityFragment);
    }

    @OnClick(R.id.back_icon)
    public void onClickMenu() {
        Intent intent = new Intent(this, DrawActivity.class);
        startActivity(intent);
    }


    @OnClick({R.id.llBookShelf, R.id.llBookRank})
    public void onClickNav(View view) {
        // Both indicators are cleared first, so only the clicked tab's image stays visible.
        ivBookRank.setVisibility(View.INVISIBLE);
        ivBookShelf.setVisibility(View.INVISIBLE);
        BaseFragment targetFragment = null;
        switch (view.getId()) {
            case R.id.llBookShelf:
                ivBookShelf.setVisibility(View.VISIBLE);
                targetFragment = shelfFragment;
                break;

            case R.id.llBookRank:
                ivBookRank.setVisibility(View.VISIBLE);
                targetFragment = bookCityFragment;
                break;

            default:
                // Any other id returns before switchFragment, so a null target is never passed on.
                return;
        }
        switchFragment(targetFragment);

    }

    @OnClick(R.id.searchView)
    public void onClickSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
