/*
 * Plays one of eight remote videos in a WebView chosen by Config.playwebvideo, with the action bar
 * hidden and a spinner shown until the page finishes loading.
 */
package com.syvato.lollypop;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class WebPlayActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressDialog pdia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_play);

        getSupportActionBar().hide();

        StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID",true);
        pdia = new ProgressDialog(this);
        pdia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdia.setMessage("Loading...");
        pdia.setCancelable(false);
        // The spinner cannot be cancelled and only onPageFinished dismisses it, so it covers the
        // screen for the whole load.
        pdia.show();

        this.webView = findViewById(R.id.webview);
        // JavaScript is on for the loaded page, while file access, including access from file
        // URLs, is switched off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url ){
                pdia.dismiss();
            }
        });

        // Values 1 to 8 each select the video with that number. Any other value loads no page, so
        // onPageFinished never runs and the spinner stays.
        if (Config.playwebvideo == 1){
            this.webView.loadUrl("http://videos.example/2K18/simplysober/playsrc/Video%201.mp4");
        }else if(Config.playwebvideo == 2){
            this.webView.loadUrl("http://videos.example/2K18/simplysober/playsrc/Video%202.mp4");
        }else if(Config.playwebvideo == 3){
            this.webView.loadUrl("http://videos.example/2K18/simplysober/playsrc/Video%203.mp4");
        }else if(Config.playwebvideo == 4){
            this.webView.loadUrl("http://videos.example/2K18/simplysober/playsrc/Video%204.mp4");
        }else if(Config.playwebvideo == 5){
            this.webView.loadUrl("http://videos.example/2K18/simplysober/playsrc/Video%205.mp4");
        }else if(Config.playwebvideo == 6){
            this.webView.loadUrl("http://videos.example/2K18/simplysober/playsrc/Video%206.mp4");
        }else if(Config.playwebvideo == 7){
            this.webView.loadUrl("http://videos.example/2K18/simplysober/playsrc/Video%207.mp4");
        }else if(Config.playwebvideo == 8){
            this.webView.loadUrl("http://videos.example/2K18/simplysober/playsrc/Video%208.mp4");
        }
    }
    @Override
    public void onBackPressed() {
        // Loads a blank page over the video, so that it stops, before the ad back-press handling and finish.
        webView.loadUrl("about:blank");
        // This is called before finish, while the activity is still running.
        StartAppAd.onBackPressed(this);
        finish();
    }
}
