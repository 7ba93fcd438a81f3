/*
 * Starts the app by restoring four cached remote links from shared preferences and, if a Wi-Fi or
 * mobile network is up, subscribing to the matching Firebase children. Each new value replaces the
 * static field on Config and is written back to the cache. The "blink" link gives an alert list
 * read by getDownloadTools, which either asks checkDigit to set statusChecker from the "chkmat"
 * JSON or shows a dialog leading to a store listing. statusChecker then picks the screen clickPlay
 * opens. Offline, only a dialog that ends the process is shown.
 */
package com.syvato.lollypop;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity implements ValueEventListener {

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    private DatabaseReference mRootReference,mloveChildReference,mMoreAppChildReference,mDialogChildReference,mCheckerChildReference;

   /**
    * Persisted as "checkValidLinks". It stays false until a "toomuch" snapshot has been handled
    * once, and onCreate uses it to choose between waiting for Firebase and fetching with the
    * cached links.
    */
   boolean CheckValidLinks = false ;
    private ProgressDialog pdia;
    FirebaseDatabase firebaseDatabase;

    ConnectivityManager connMgr;
    NetworkInfo networkInfo;
    /**
     * Read by clickPlay. It starts at 0 each time the activity is created and is changed only by a
     * checkDigit response.
     */
    public int statusChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppAd.showSplash(this,savedInstanceState);

        StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID",true);
        setContentView(R.layout.activity_start);

        // onDataChange writes each received link under the same key that is read here.
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        // Editor to write info.
        editor = pref.edit();

        // The defaults are empty strings, so on a first run the links stay empty until their
        // snapshots arrive; the "toomuch" and "blink" branches test the dialog link for that
        // emptiness.
        Config.jsonurllove = pref.getString("content","");
        Log.d("PrefLinks", "onCreate: " +Config.jsonurllove);

        Config.jsonurlmoreapps = pref.getString("toomuch","");
        Log.d("PrefLinks", "onCreate: " +Config.jsonurlmoreapps);

        Config.jsonurldialog = pref.getString("blink","");
        Log.d("PrefLinks", "onCreate: " +Config.jsonurldialog);

        Config.jsonurlchecker = pref.getString("chkmat","");
        Log.d("PrefLinks", "onCreate: " +Config.jsonurlchecker);

        CheckValidLinks = pref.getBoolean("checkValidLinks",false);

        pdia = new ProgressDialog(this);
        pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdia.setCancelable(false);

        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connMgr.getActiveNetworkInfo();

        // This check runs before any Firebase reference exists, so offline no listener is added
        // and no request is sent.
        if (!isConnected(StartActivity.this)) {
            buildDialog(StartActivity.this).show();
        } else {

            // Without cached links, wait for Firebase; otherwise use the cached ones right away.
            if (CheckValidLinks==false){
                pdia.setMessage("Loading...");
                pdia.setCancelable(false);
                pdia.show();
                Log.d("Dialog Show", "onCreate: Dialog Show");
            }else {
                pdia.setMessage("Loading...");
                pdia.setCancelable(false);
                getDownloadTools();
            }
            // Listeners are added in both branches, so even with cached links, fresh values still
            // overwrite Config and the cache when they arrive.
            firebaseDatabase = FirebaseDatabase.getInstance();
            mRootReference = firebaseDatabase.getReference();
            mloveChildReference = mRootReference.child("content");
            mMoreAppChildReference = mRootReference.child("toomuch");
            mDialogChildReference = mRootReference.child("blink");
            mCheckerChildReference = mRootReference.child("chkmat");


            // addValueEventListener reports the current value and then each later change, so
            // onDataChange can run more than once for the same key while this activity lives.
            mloveChildReference.addValueEventListener(this);
            mMoreAppChildReference.addValueEventListener(this);
            mDialogChildReference.addValueEventListener(this);
            mCheckerChildReference.addValueEventListener(this);
        }
    }
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        String key;
        // A snapshot without a string value is ignored, leaving the cached link and the
        // preferences as they were.
        if (dataSnapshot.getValue(String.class) != null) {
            key = dataSnapshot.getKey();

            if(key.equals("content"))
            {
                Config.jsonurllove = dataSnapshot.getValue(String.class);
                editor.putString("content", Config.jsonurllove);
                Log.d("hiiii","hello"+Config.jsonurllove);
            }
            else if(key.equals("toomuch"))
            {
                Config.jsonurlmoreapps = dataSnapshot.getValue(String.class);
                editor.putString("toomuch", Config.jsonurlmoreapps);
                Log.d("hiiii","hello"+Config.jsonurlmoreapps);
                // On a first run getDownloadTools starts here if the "blink" link is known, else
                // when the "blink" snapshot comes.
                if (CheckValidLinks==false && !Config.jsonurldialog.isEmpty()){
                        getDownloadTools();
                }
                // This is set after the check above, so only the first "toomuch" snapshot of a
                // first run can start the fetch from here; setting it is also what lets a later
                // "blink" snapshot start it.
                CheckValidLinks = true;
                editor.putBoolean("checkValidLinks",CheckValidLinks);
                if(pdia != null && pdia.isShowing()){
                    Log.d("Dialog Hide", "onCreate: Dialog Dismis");
                    pdia.dismiss();
                }
            }
            else if(key.equals("blink"))
            {
                // This is computed before the field is overwritten. It is true only when "toomuch"
                // was already handled and no "blink" link was known, e.g. a first run where
                // "toomuch" arrives before "blink", so the alert fetch starts once the link
                // exists.
                boolean firstLink = CheckValidLinks && Config.jsonurldialog.isEmpty();
                Config.jsonurldialog = dataSnapshot.getValue(String.class);
                editor.putString("blink", Config.jsonurldialog);
                Log.d("hiiii","hello"+Config.jsonurldialog);
                if (firstLink) {
                    getDownloadTools();
                }
            }
            else if(key.equals("chkmat"))
            {
                Config.jsonurlchecker = dataSnapshot.getValue(String.class);
                editor.putString("chkmat", Config.jsonurlchecker);
                Log.d("hiiii","hello"+Config.jsonurlchecker);
            }
            // commit writes synchronously, so each received link is stored before the next
            // snapshot is handled.
            editor.commit();
        }
    }



    @Override
    public void onCancelled(DatabaseError databaseError) {
    }



    /**
     * Fetches the JSON at the "blink" link and acts on each "Alert" entry in order: alertnum "0"
     * starts checkDigit, "1" shows the store dialog using "sabd" as the package id and "sidhu" as
     * the message, and any other value is skipped. A missing key or array throws a JSONException,
     * which stops the loop at that entry; actions already started by earlier entries go on.
     */
    private void getDownloadTools() {
        pdia.show();
        // A new Volley queue is built for each call, and Volley runs the listeners on the main
        // thread, so they can touch the dialogs directly.
        RequestQueue queue = Volley.newRequestQueue(this);

        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                Config.jsonurldialog,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pdia.dismiss();
                        try {
                            JSONArray jsonArray = response.getJSONArray("Alert");

                            for(int i = 0; i < jsonArray.length();i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String isCheck = jsonObject.getString("alertnum");
                                Log.d("isCheck", "onResponse: "+ isCheck);
                                if (isCheck.equals("0")) {
                                    checkDigit();
                                } else  if (isCheck.equals("1")) {
                                    Log.d("1Log", "onResponse: "+ isCheck);
                                    String app_name = jsonObject.getString("sabd");
                                    String app_msg = jsonObject.getString("sidhu");
                                    callNewAppDialog(app_name,app_msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pdia.dismiss();
                    }
                });
        queue.add(objectRequest);
    }

    /**
     * Fetches the "chkmat" JSON and sets statusChecker from the "rakam" field of each "nakki"
     * entry. The last entry holding "0" or "1" wins, e.g. "1" then "0" leaves 0, and other values
     * change nothing. On an error or bad JSON the field keeps its previous value.
     */
    private void checkDigit() {
        RequestQueue queue = Volley.newRequestQueue(this);
        pdia.show();
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                Config.jsonurlchecker,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pdia.dismiss();
                        try {
                            JSONArray jsonArray = response.getJSONArray("nakki");

                            for(int i = 0; i < jsonArray.length();i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String isCheck = jsonObject.getString("rakam");
                                Log.d("isCheck", "onResponse: "+ isCheck);
                                if (isCheck.equals("0")) {
                                    statusChecker = 0;
                                    Log.d("check01", "onResponse: "+statusChecker);
                                } else  if (isCheck.equals("1")) {
                                    statusChecker = 1;
                                    Log.d("check01", "onResponse: "+statusChecker);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pdia.dismiss();
                    }
                });
        queue.add(objectRequest);
    }

    /**
     * The dialog cannot be cancelled and has only an INSTALL button, so it is left only by opening
     * the listing for app_name, which also finishes this activity.
     */
    public void callNewAppDialog(final String app_name, final String app_msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
        builder.setTitle("Bhojpuri Hot Video Songs");
        builder.setMessage(app_msg);
        builder.setCancelable(false);
        builder.setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market scheme targets the store app; if no activity handles it, the
                    // catch opens the same listing over https.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app_name)));
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + app_name)));
                    finish();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Returns true only when the active network is connected or connecting and the Wi-Fi or the
     * mobile network is too. For example, a connection over another transport type alone returns
     * false.
     */
    public boolean isConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())) {
                return true;
            } else return false;
        } else
            return false;
    }

    /**
     * Returns the builder without showing it. Its Ok button finishes the activity and then ends
     * the whole process with System.exit(0).
     */
    public AlertDialog.Builder buildDialog(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No Internet connection.");
        builder.setMessage("You have no internet connection");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });

        return builder;

    }

    /**
     * Because statusChecker starts at 0, a tap made before any checker response opens
     * CallMyVideoList. Any value other than 0 or 1 opens nothing.
     */
    public void clickPlay(View view) {

        if (statusChecker == 0) {
            Intent toCallmyList = new Intent(this, CallMyVideoList.class);
            startActivity(toCallmyList);
        } else if (statusChecker == 1) {
                Intent toMain = new Intent(this, MainActivity.class);
                startActivity(toMain);
        }
    }

    /**
     * Opens BackDialogActivity instead of the default back behaviour, and finishes this activity
     * so it is not kept behind the new one.
     */
    @Override
    public void onBackPressed() {
            Intent intent = new Intent(this,BackDialogActivity.class);
            startActivity(intent);
            finish();
    }

}
