/*
 * Binds each Crjpquestion to a row with two WebViews, one for its CONTENT and one for its
 * RECONTENT, and renders both strings as HTML. getView reuses rows through a ViewHolder kept in
 * the row's tag. It runs each non-blank string through the same rewrite: relative upload paths get
 * the file-host prefix, images are stretched to full width, and the doubled slash that the first
 * step inserts is collapsed. Blank strings load an empty page. Link clicks stay inside the row's
 * WebView, and load errors appear as a toast.
 */
package com.zendetra.landlordmanage.activity.oversea.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.crj.Crjpquestion;

import java.util.List;

public class CrjpquestionListAdapter extends BaseAdapter{

    private LayoutInflater listContainer;// 视图容器
    private List<Crjpquestion> list;// 列表项
    private Context mContext;
    /**
     * Holder for the row being bound right now; getView overwrites it on every call, so it only
     * has meaning during that call.
     */
    private ViewHolder mviewholder;

    public CrjpquestionListAdapter(Context context, List<Crjpquestion> list) {
        this.listContainer = LayoutInflater.from(context);
        this.list = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and has its two WebViews looked up; a recycled row gets them
        // back from its tag.
        if (convertView == null) {
            mviewholder = new ViewHolder();
            // 获取布局视图
            convertView = listContainer.inflate(R.layout.item_webview, null);
            mviewholder.crj_webview = (WebView) convertView.findViewById(R.id.crj_webview);
            mviewholder.rec_webview = (WebView) convertView.findViewById(R.id.rec_webview);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        Crjpquestion crjpquestion = list.get(position);

        String str = crjpquestion.getCONTENT();
        if(StringUtils.isNotBlank(str)){
            // Example: src="/upload/a.png" first becomes the host prefix plus "//upload/a.png",
            // and the later //upload collapse reduces it to a single slash. The /Upload form is
            // given only one slash, so that collapse does not touch it.
            str = str.replaceAll("/upload", "http://files.example//upload");
            str = str.replaceAll("/Upload", "http://files.example/Upload");

            final WebSettings settings = mviewholder.crj_webview.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(true);
            // Inserts a full-width inline style into every img tag so pictures fit the row;
            // replaceAll reads the pattern as a regex, and this one has no special characters.
            String imgregularExpression = "<img";
            String imgreplacement = "<img style=\"width:100%;\" ";
            str = str.replaceAll(imgregularExpression, imgreplacement);
            str = str.replaceAll("//upload", "/upload");
            str = str.replaceAll("//Upload", "/Upload");

            mviewholder.crj_webview.loadDataWithBaseURL("图书名",str,
                    "text/html", "utf-8", null);
            mviewholder.crj_webview.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   // Loading the link in the same view and returning true keeps navigation inside
                   // this row instead of handing it to another app.
                   view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(mContext, "有错误! "+description, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            // Clears the view so that a recycled row does not go on showing the previous item's
            // content.
            mviewholder.crj_webview.loadDataWithBaseURL("图书名","",
                    "text/html", "utf-8", null);
        }
        String rcstr = crjpquestion.getRECONTENT();

        // Same rewrite and client setup as for CONTENT, applied to the second WebView.
        if(StringUtils.isNotBlank(rcstr)){
            rcstr = rcstr.replaceAll("/upload", "http://files.example//upload");
            rcstr = rcstr.replaceAll("/Upload", "http://files.example/Upload");
            final WebSettings settings = mviewholder.rec_webview.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(true);
            String imgregularExpression = "<img";
            String imgreplacement = "<img style=\"width:100%;\" ";
            rcstr = rcstr.replaceAll(imgregularExpression, imgreplacement);
            rcstr = rcstr.replaceAll("//upload", "/upload");
            rcstr = rcstr.replaceAll("//Upload", "/Upload");

            mviewholder.rec_webview.loadDataWithBaseURL("图书名",rcstr,
                    "text/html", "utf-8", null);
            mviewholder.rec_webview.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(mContext, "有错误! "+description, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            mviewholder.rec_webview.loadDataWithBaseURL("图书名","",
                    "text/html", "utf-8", null);
        }
        return convertView;
    }


    /**
     * Cached view references, stored as the row's tag.
     */
    public final class ViewHolder {
        public WebView crj_webview;
        public WebView rec_webview;
    }
}
