/*
 * Tests the country picker as opened from the login and register screens, and the agreement link.
 * The picker returns its choice as an activity result, returnResult hands it back to the calling
 * screen, and that screen's cc field then shows the code. The login test also proves that the
 * picked code is sent, by logging in successfully with it. One test inspects the list itself: the
 * letter headers come from SectionDecoration's callback, and search filters by name prefix, also
 * under a Turkish default locale.
 */
package com.transsion.passort;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.transsion.passort.lib.PassportSdk;
import com.transsion.passort.lib.PassportUtil;
import com.transsion.passort.lib.R;
import com.transsion.passort.lib.view.account.LoginActivity;
import com.transsion.passort.lib.view.account.RegisterActivity;
import com.transsion.passort.lib.view.account.SelectCountryActivity;
import com.transsion.passort.lib.view.account.WebViewActivity;
import com.transsion.passort.lib.view.comm.SectionDecoration;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The country picker and the agreement page. */
public class CountryAndAgreementTest extends PassportTestBase {

    /**
     * Measures and lays out the list at 480 by 2000 pixels so that its rows exist as child views
     * before tests look for them.
     */
    private RecyclerView list(SelectCountryActivity picker) {
        RecyclerView recycler = picker.findViewById(R.id.recycler_view);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 2000);
        return recycler;
    }

    /** Taps the row of the given country in the picker's list as it is shown. */
    private void tap(SelectCountryActivity picker, String country) {
        // Only rows laid out within that height are searched, so callers type a filter first to
        // bring the country into view.
        RecyclerView recycler = list(picker);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.country_view);
            if (name.getText().toString().equals(country)) {
                recycler.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(country + " not shown");
    }

    @Test
    public void pickedCountryCodeReachesLoginAndIsSent() throws Exception {
        // The user is registered under cc 86, so the login succeeds only if the picked code
        // reaches the request.
        server.addUser("86", "13800000001", "abc123", "Ning");
        LoginActivity login = openLogin(PassportUtil.PASSPORT_DEFAULT);
        click(login, R.id.cc_view);
        SelectCountryActivity picker = next(login, SelectCountryActivity.class);
        type(picker, R.id.search_view, "Chi");
        tap(picker, "China");
        // The picker's result carries the name under key_cc_name, and the code is checked on the
        // login screen afterwards.
        assertEquals("China", shadowOf(picker).getResultIntent().getStringExtra("key_cc_name"));
        returnResult(picker, login);
        assertEquals("86", ((TextView) login.findViewById(R.id.cc_view)).getText().toString());

        type(login, R.id.phone_view, "13800000001");
        type(login, R.id.password_view, "abc123");
        click(login, R.id.login_view);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerScreenTakesPickedCode() throws Exception {
        RegisterActivity register = openRegister("register");
        click(register, R.id.cc_view);
        SelectCountryActivity picker = next(register, SelectCountryActivity.class);
        type(picker, R.id.search_view, "Uz");
        tap(picker, "Uzbekistan");
        returnResult(picker, register);
        assertEquals("998", ((TextView) register.findViewById(R.id.cc_view)).getText().toString());
    }

    @Test
    public void listHasLetterHeadersAndSearchNarrowsByPrefix() {
        SelectCountryActivity picker = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        RecyclerView recycler = list(picker);
        // With no filter the adapter holds every country, one row each. Headers are drawn as
        // decorations and are not counted as rows.
        int all = picker.mAdapter.getItemCount();
        assertEquals(picker.countryList.size(), all);
        SectionDecoration.DecorationCallback headers = ((SectionDecoration) recycler.getItemDecorationAt(0)).callback;
        assertTrue(headers.isFirstInGroup(0));
        assertEquals("A", headers.getGroupTitle(0));
        assertFalse(headers.isFirstInGroup(1));
        // Steps past the rows whose names start with A. The first row after them must open group
        // B.
        int firstB = 0;
        while (picker.mAdapter.getItem(firstB).first.charAt(0) == 'A') {
            firstB++;
        }
        assertTrue(headers.isFirstInGroup(firstB));
        assertEquals("B", headers.getGroupTitle(firstB));
        // Counts the U headers over all rows to show that a group gets one header, not one per
        // row.
        int uHeaders = 0;
        for (int i = 0; i < all; i++) {
            if (headers.isFirstInGroup(i) && "U".equals(headers.getGroupTitle(i))) {
                uHeaders++;
            }
        }
        assertEquals(1, uHeaders);

        type(picker, R.id.search_view, "ch");
        // ch matches three names, Chad first. A leading space matches none, so the query is not
        // trimmed, and an empty query brings back the full list.
        assertEquals(3, picker.mAdapter.getItemCount());
        assertEquals("Chad", picker.mAdapter.getItem(0).first);
        type(picker, R.id.search_view, " ch");
        assertEquals(0, picker.mAdapter.getItemCount());
        type(picker, R.id.search_view, "");
        assertEquals(all, picker.mAdapter.getItemCount());
        // A Turkish device still finds the names that begin with I.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            type(picker, R.id.search_view, "i");
            assertEquals("Iceland", picker.mAdapter.getItem(0).first);
        } finally {
            // Restored in finally so that the Turkish locale does not carry over into later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void agreementLinkOpensConfiguredPage() throws Exception {
        RegisterActivity register = openRegister("register");
        // agreement_view2 opens WebViewActivity, which must load the agreementUrl given to
        // PassportSdk at init.
        click(register, R.id.agreement_view2);
        WebViewActivity web = next(register, WebViewActivity.class);
        assertEquals(PassportSdk.getInstance().getAgreementUrl(), shadowOf(web.webView).getLastLoadedUrl());
    }
}
