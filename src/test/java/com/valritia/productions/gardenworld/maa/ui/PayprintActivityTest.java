/*
 * Tests the print products screen, built from a bare intent after logging in. With the seeded
 * product it reads the labelled fields of one rendered row. With the print_product table emptied,
 * it expects the empty toast and an empty list.
 */
package com.valritia.productions.gardenworld.maa.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * 打印相册: the print products of the growth album that the child's nursery offers.
 */
@RunWith(RobolectricTestRunner.class)
public class PayprintActivityTest {

    @Before
    public void setUp() {
        AppTest.backend();
        AppTest.login("13800000001", "123456");
    }

    /** Opened as the record's menu opens it: a fresh intent, no extras. */
    private static PayprintActivity open() {
        // No extras are put on the intent, so whatever the screen shows comes from the logged-in
        // account and the backend.
        return Robolectric.buildActivity(PayprintActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayprintActivity.class)).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNurserysPrintProducts() {
        PayprintActivity print = open();
        ListView list = (ListView) print.findViewById(R.id.listView);
        // The list wraps its adapter because it has header views, so counting the wrapped adapter
        // excludes those headers.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        AppTest.until("the products", () -> adapter.getWrappedAdapter().getCount() == 1);
        // The first product sits just after the headers, at position getHeaderViewsCount().
        View row = adapter.getView(list.getHeaderViewsCount(), null, list);
        assertEquals("成长纪念册", text(row, R.id.tvname));
        assertEquals("尺寸： A4", text(row, R.id.tvsize));
        assertEquals("页数： 40", text(row, R.id.tvpage));
        assertEquals("装订方式： 精装", text(row, R.id.tvstyle));
        // The stored price shows with one decimal and the currency sign after it.
        assertEquals("价格： 98.0￥", text(row, R.id.tvprice));
    }

    @Test
    public void nurseryWithoutProductsIsToldSo() {
        // Emptying the table before opening makes the first request come back with no products.
        Backend.store().rows("print_product").clear();
        PayprintActivity print = open();
        AppTest.until("the answer", () -> "暂无打印产品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((HeaderViewListAdapter) ((ListView) print.findViewById(R.id.listView)).getAdapter())
                .getWrappedAdapter().getCount());
    }
}
