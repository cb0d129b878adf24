package com.nornera.android.ads.nativeads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornera.android.R;
import com.nornera.android.ads.AdsRig;
import com.nornera.android.stubserver.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Native ads in a list of ten items, placed by the unit's list config (first at position 2, then
 * after every 3 items, at most 2): the ListView and RecyclerView adapters count, type and map
 * positions both ways with the ads in, and an ad row shows the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdListsTest
{
    /**
     * The app's ad item layout; the test's inflater builds it (title and image).
     */
    private static final int AD_LAYOUT = android.R.layout.simple_list_item_2;

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<String> items = new ArrayList<>();

    private AdsRig rig;

    private Context context;

    @Before
    public void setUp()
    {
        rig = new AdsRig();
        for (int i = 0; i < 10; i++)
        {
            items.add("item " + i);
        }
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LayoutInflater adLayouts = new LayoutInflater(activity)
        {
            @Override
            public LayoutInflater cloneInContext(Context newContext)
            {
                return this;
            }

            @Override
            public View inflate(int resource, ViewGroup root, boolean attachToRoot)
            {
                LinearLayout layout = new LinearLayout(activity);
                TextView title = new TextView(activity);
                title.setId(R.id.ilm_title);
                layout.addView(title);
                ImageView image = new ImageView(activity);
                image.setId(R.id.ilm_image);
                layout.addView(image);
                return layout;
            }
        };
        context = new ContextWrapper(activity)
        {
            @Override
            public Object getSystemService(String name)
            {
                return LAYOUT_INFLATER_SERVICE.equals(name) ? adLayouts : super.getSystemService(name);
            }
        };
    }

    @Test
    public void listAdapterPlacesTheAdsByTheConfig() throws Exception
    {
        ArrayAdapter<String> original = new ArrayAdapter<>(context.getApplicationContext(), android.R.layout.simple_list_item_1, items);
        NativeAdListAdapter adapter = new NativeAdListAdapter(context, original, AD_LAYOUT);
        adapter.loadAds(AdsRig.request(AdsRig.UNIT));
        rig.await(() -> adapter.getCount() == 12);

        assertNull(adapter.getItem(2));
        assertNull(adapter.getItem(6));
        assertEquals("item 2", adapter.getItem(3));
        assertEquals("item 5", adapter.getItem(7));
        assertEquals("item 9", adapter.getItem(11));
        assertEquals(1, adapter.getAdjustedPosition(1));
        assertEquals(3, adapter.getAdjustedPosition(2));
        assertEquals(11, adapter.getAdjustedPosition(9));

        View row = adapter.getView(6, null, new ListView(context));
        assertEquals("Corner Bakery", ((TextView) row.findViewById(R.id.ilm_title)).getText().toString());
    }

    @Test
    public void recyclerAdapterPlacesTheAdsTheSameWay() throws Exception
    {
        RecyclerView.Adapter<RecyclerView.ViewHolder> original = new RecyclerView.Adapter<RecyclerView.ViewHolder>()
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext()))
                {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount()
            {
                return items.size();
            }
        };
        NativeAdRecyclerAdapter adapter = new NativeAdRecyclerAdapter(context, original, AD_LAYOUT);
        adapter.loadAds(AdsRig.request(AdsRig.UNIT));
        rig.await(() -> adapter.getItemCount() == 12);

        assertEquals(R.id.ilm_native_ad, adapter.getItemViewType(2));
        assertEquals(R.id.ilm_native_ad, adapter.getItemViewType(6));
        assertEquals(0, adapter.getItemViewType(7));
        assertEquals(3, adapter.getAdjustedPosition(2));
        assertEquals(7, adapter.getAdjustedPosition(5));
    }
}
