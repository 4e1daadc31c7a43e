/*
 * Shows search results as book rows with a shelf add button. setData, which replaces the whole
 * list, and refreshShelf both reload the BookCache.getBookNames() snapshot. convert matches each
 * book's _id against it to choose the add icon, and a click asks BookCache to fetch and add a book
 * missing from it.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.network.ApiHost;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;
import com.alvevia.just.reader.reading.shelf.BookCache;

import java.util.ArrayList;
import java.util.List;

public class SearchBooksAdapter extends BaseAdapter2<SearchAccurateInfo.BooksBean> {

    /**
     * Empty until the first setData or refreshShelf, so rows bound earlier show the normal add
     * icon.
     */
    List<String> shelfNames = new ArrayList<>();

    public SearchBooksAdapter(Context context, List<SearchAccurateInfo.BooksBean> datas) {
        super(context, R.layout.item_book,datas);
    }

    /**
     * 重新读取书架上的书籍并刷新列表
     */
    public void refreshShelf() {
        shelfNames = BookCache.getInstance().getBookNames();
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<SearchAccurateInfo.BooksBean> data) {
        // Loaded before the base class receives the results, so the new rows bind with the current
        // shelf state.
        shelfNames = BookCache.getInstance().getBookNames();
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, SearchAccurateInfo.BooksBean book, int position) {
        holder.setText(R.id.bookName, book.getTitle());
        holder.setText(R.id.bookAuthor, book.getAuthor());
        holder.setText(R.id.bookContent, book.getShortIntro());
        holder.setText(R.id.txFenlei, book.getMajorCate());
        // Visibility is reset on every bind because a recycled row may have hidden the label. The
        // branch then shows the minor category, falls back to the major one, and hides the label
        // when both are null or empty.
        holder.getView(R.id.txFenlei).setVisibility(View.VISIBLE);
        if (book.getMinorCate()!=null&&!book.getMinorCate().equals("")){
            holder.setText(R.id.txFenlei, book.getMinorCate());
        }else {
            if (book.getMajorCate()!=null&&!book.getMajorCate().equals("")){
                holder.setText(R.id.txFenlei, book.getMajorCate());
            }else {
                holder.getView(R.id.txFenlei).setVisibility(View.GONE);
            }
        }
        holder.setImageResource(R.id.ivAdd, shelfNames.contains(book.get_id())
                ? R.drawable.bangdan_add_icon_selected
                : R.drawable.bangdan_add_icon_normal);
        holder.getView(R.id.ivAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Books already on the shelf are skipped. The icon stays as drawn until
                // refreshShelf reloads the snapshot and redraws.
                if (!shelfNames.contains(book.get_id()))
                    BookCache.getInstance().fetchAndAddBook(book.get_id(), book.getTitle(),
                            book.getAuthor(), book.getCover());
            }
        });
        Glide.with(context).load(ApiHost.getBaseUrl(4) + book.getCover()).placeholder(R.drawable.jiazaitupian_bg)
                .error(R.drawable.jiazaitupian_bg).into((ImageView) holder.getView(R.id.bookImg));
    }
}
