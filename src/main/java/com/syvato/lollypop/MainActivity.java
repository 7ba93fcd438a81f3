/*
 * onCreate shows a spinner, attaches an empty adapter, and sends one Volley GET to
 * Config.jsonurllove, which must be set before launch. The response callback fills urls and the
 * adapter in the same order, so a row's position is also the index of its url, which the tap
 * handler opens with ACTION_VIEW. Both Volley callbacks dismiss the spinner, so a failed request
 * or a document that does not parse leaves a list that is empty or partly filled rather than a
 * spinner stuck on screen.
 */
package com.syvato.lollypop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the names of the "content" array at the "content" link. Tapping one opens its url.
 */
public class MainActivity extends AppCompatActivity {

    private ProgressDialog pdia;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter's rows: index i holds the url of row i.
     */
    private final ArrayList<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        pdia = new ProgressDialog(this);
        pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdia.setMessage("Loading...");
        // Not cancelable, so only the Volley callbacks below can close the spinner.
        pdia.setCancelable(false);
        pdia.show();

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on urls and the adapter being filled in step. A position past the end of
                // urls would throw.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
            }
        });

        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                Config.jsonurllove,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the spinner closes even when the document
                        // is malformed.
                        pdia.dismiss();
                        try {
                            JSONArray jsonArray = response.getJSONArray("content");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Entries before a malformed one stay listed. The first entry
                                // without "url" or "name" throws and stops the loop.
                                urls.add(jsonObject.getString("url"));
                                adapter.add(jsonObject.getString("name"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers HTTP errors and replies that are not JSON. For example, a 404 for
                        // /missing leaves the list empty, as unreachableContentLinkListsNothing
                        // checks.
                        pdia.dismiss();
                    }
                });
        queue.add(objectRequest);
    }
}
