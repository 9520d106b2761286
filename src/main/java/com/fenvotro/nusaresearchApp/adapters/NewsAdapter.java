/*
 * Builds the home news list: row 0 holds a banner slider that pages itself, then each news
 * category gets a header row followed by its news rows or a single no-data row. setData resets
 * state and stores banners, news and categories. getItemCount recomputes the header and no-data
 * positions from the category sizes each time it runs, and getItemViewType and onBindViewHolder
 * read those lists, so the count must be taken before positions are typed or bound. The slider's
 * auto-advance runs on a Handler made when the slider row is built and is removed when the adapter
 * leaves its RecyclerView.
 */
package com.fenvotro.nusaresearchApp.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvotro.nusaresearchApp.R;
import com.fenvotro.nusaresearchApp.extras.GroupHeaderHolder;
import com.fenvotro.nusaresearchApp.extras.Keys;
import com.fenvotro.nusaresearchApp.extras.NoDataHolder;
import com.fenvotro.nusaresearchApp.pojo.Banner;
import com.fenvotro.nusaresearchApp.pojo.News;
import com.fenvotro.nusaresearchApp.pojo.NewsCategory;
import com.fenvotro.nusaresearchApp.requestors.LoadImage;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TOP = 0;
    public static final int TYPE_GROUP_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_NO_DATA = 3;
    Context context;
    FragmentManager fragmentManager;
    /**
     * Milliseconds between automatic slider steps.
     */
    private final long ANIM_VIEWPAGER_DELAY = 5000;

    public ArrayList<News> data = new ArrayList<>();
    /**
     * Maps a news row's position to its index in data; entries last until the next setData, which
     * resets it.
     */
    public HashMap<Integer, Integer> mapItems = new HashMap<>();
    /**
     * Positions of header rows in category order, so an entry's index in this list is its
     * category's index.
     */
    public ArrayList<Integer> groupPosition;
    ImageSliderAdapter mSliderAdapter;
    ArrayList<Banner> banners = new ArrayList<>();
    ArrayList<News> newses = new ArrayList<>();
    ArrayList<NewsCategory> newsCategories = new ArrayList<>();
    ArrayList<News> reports = new ArrayList<>();
    /**
     * Positions of the single rows that stand in for empty categories.
     */
    ArrayList<Integer> noDataPos;
    /**
     * Header binding only ever uses the first icon.
     */
    int[] arrGroupIcon = {R.drawable.ic_news, R.drawable.ic_report};
    String[] arrGroupHeader;
    LayoutInflater inflater;
    ViewPager mViewPager;
    private Handler handler;
    private Runnable animateViewPager;
    /**
     * When true, the next run of the slider task neither moves the page nor reschedules, which
     * ends the loop.
     */
    boolean stopSliding = false;

    public NewsAdapter(Context ctx, FragmentManager fm) {
        context = ctx;
        fragmentManager = fm;
        arrGroupHeader = context.getResources().getStringArray(R.array.news);
        // The slider adapter is made once here; setData builds another only if this is null.
        mSliderAdapter = new ImageSliderAdapter(context, fragmentManager);

        inflater = LayoutInflater.from(context);
    }

    /**
     * Resetting first drops the old position-to-index map, which would point rows at the wrong
     * news once the lists change. The banner, news and category lists are kept as passed, while
     * data gets its own list filled by addAll.
     */
    public void setData(ArrayList<Banner> banner, ArrayList<News> news, ArrayList<NewsCategory> categories) {
        reset();

        newses = news;
        newsCategories = categories;

        // Banners
        banners = banner;
        if (mSliderAdapter == null) {
            mSliderAdapter = new ImageSliderAdapter(context, fragmentManager);
        }
        mSliderAdapter.setImage(banners);

        // A news row takes the news at its place among the rows, so this list should follow the
        // category order.
        data.addAll(news);
        notifyDataSetChanged();
    }

    /**
     * Assigns new empty lists instead of clearing, so lists earlier handed in by callers are never
     * emptied.
     */
    private void reset() {
        banners = new ArrayList<>();
        newses = new ArrayList<>();
        newsCategories = new ArrayList<>();
        data = new ArrayList<>();
        groupPosition = new ArrayList<>();
        noDataPos = new ArrayList<>();
        mapItems = new HashMap<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_TOP:
                View vt = inflater.inflate(R.layout.item_news_slider, parent, false);
                holder = new SliderHolder(vt);
                break;
            case TYPE_GROUP_HEADER:
                View vg = inflater.inflate(R.layout.item_group_header_see_more, parent, false);
                holder = new GroupHeaderHolder(vg);
                break;
            case TYPE_ITEM:
                View view = inflater.inflate(R.layout.item_news, parent, false);
                holder = new ItemHolder(view);
                break;
            case TYPE_NO_DATA:
                View v = inflater.inflate(R.layout.item_no_data, parent, false);
                holder = new NoDataHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        News n;
        int i;
        switch (viewType) {
            case TYPE_NO_DATA:
                ((NoDataHolder) viewHolder).message.setText(context.getString(R.string.message_no_data));
                break;
            case TYPE_GROUP_HEADER:
                // With no categories getItemCount still places a header at position 1; this guard
                // leaves that header unfilled rather than reading a missing category.
                if (newsCategories.size() != 0) {
                    GroupHeaderHolder h = ((GroupHeaderHolder) viewHolder);

                    // getItemCount adds one header per category in order, so the header's index in
                    // groupPosition is its category's index.
                    i = groupPosition.indexOf(position);

                    h.title.setText(newsCategories.get(i).getName());
                    h.icon.setVisibility(View.VISIBLE);
                    h.icon.setImageResource(arrGroupIcon[0]);
                }
                break;
            case TYPE_ITEM:
                ItemHolder holder = ((ItemHolder) viewHolder);

                // A row's news is found from its position, less the slider row and the header and
                // no-data rows above it, whatever order rows are bound in; the mapping is kept.
                if (mapItems.containsKey(position)) {
                    n = data.get(mapItems.get(position));
                } else {
                    // Example with category sizes 2, 0 and 3 and five news: headers sit at 1, 4
                    // and 6 and the no-data row at 5. For position 7, index starts at 6, drops by
                    // 3 for the headers above and by 1 for the no-data row, giving data index 2,
                    // the first news of the third category.
                    int index = position - 1;
                    for (int row : groupPosition) if (row < position) index--;
                    for (int row : noDataPos) if (row < position) index--;
                    n = data.get(index);
                    mapItems.put(position, index);
                }

                holder.title.setText(n.getTitle());
                holder.date.setText(n.getDateString(Keys.DATE_FORMAT_CLIENT));
                LoadImage.load(n.getImage(), holder.image, R.drawable.ic_vinaresearch);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Both lists are rebuilt on every call from the category sizes alone, and pos tracks the
        // last row position used so far.
        groupPosition = new ArrayList<>();
        noDataPos = new ArrayList<>();

        int pos = 1; // for viewpager

        // The first category's header always sits at 1, right below the slider, even when there
        // are no categories.
        groupPosition.add(1);

        for (int i = 0; i < newsCategories.size(); i++) {
            int newsSize = newsCategories.get(i).getSize();

            // An empty category takes one no-data row instead of news rows.
            if (newsSize == 0) {
                pos++;
                noDataPos.add(pos);
            } else {
                pos += newsSize;
            }

            // The next header follows this category's rows, except after the last category.
            if (i < newsCategories.size() - 1) {
                pos++;
                groupPosition.add(pos);
            }
        }

        // Slider plus headers plus no-data rows plus news; this matches the positions laid out
        // above only when the news count equals the sum of the category sizes.
        return 1 + (groupPosition.size() + noDataPos.size() + newses.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_TOP;
        else if (noDataPos.contains(position))
            return TYPE_NO_DATA;
        else if (groupPosition.contains(position))
            return TYPE_GROUP_HEADER;
        else
            return TYPE_ITEM;
    }

    /**
     * Called from SliderHolder's constructor, so it runs each time a slider row is created; the
     * offscreen limit keeps two pages on each side of the current one alive.
     */
    private void setupSlider(View v) {
        mViewPager = v.findViewById(R.id.home_image_slider);

        if (mViewPager != null) {
            mViewPager.setOffscreenPageLimit(2);

            mViewPager.setAdapter(mSliderAdapter);

            // A slider built again stops the one before it, so only one loop runs.
            if (handler != null) {
                handler.removeCallbacks(animateViewPager);
            }
            // runnable() replaces both the Handler and the task, so the removal above has to come
            // first while the fields still hold the old ones.
            runnable();
            handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
        }

    }

    private void runnable() {
        // Handler() uses the Looper of the thread that builds the slider row, so each step runs
        // there.
        handler = new Handler();
        animateViewPager = new Runnable() {
            public void run() {
                if (!stopSliding) {
                    // Wraps from the last page back to the first without animation, then
                    // reschedules itself every five seconds. The banner count is read on each
                    // run, so banners set after the slider was built count too.
                    if (mViewPager.getCurrentItem() == banners.size() - 1) {
                        mViewPager.setCurrentItem(0);

                    } else {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    }

                    handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
                }


            }
        };
    }

    /**
     * The slider loop ends when the list lets go of this adapter, as its screen's view goes.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // handler is null until a slider row has been built.
        if (handler != null) {
            handler.removeCallbacks(animateViewPager);
        }
    }

    /**
     * All of the slider's setup happens when the holder is made; binding does nothing for
     * TYPE_TOP.
     */
    class SliderHolder extends RecyclerView.ViewHolder {
        public SliderHolder(View v) {
            super(v);
            setupSlider(v);
        }
    }

    /**
     * Looks up the title, date and image views once per inflated news row.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView title, date;
        ImageView image;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            date = itemView.findViewById(R.id.news_date);
            image = itemView.findViewById(R.id.news_image);
        }
    }
}
