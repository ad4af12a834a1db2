/*
 * Shows an organisation tree for the signed-in user and lets the user drill down to a camera and
 * open its video stream. initDatas sends request 004001 for the user's org code, and orgHandler
 * loads the reply into the tree adapter. Tapping a leaf node sends 004002 for that node's org
 * code, and detailHandler shows the returned cameras in a CamearsListMenu popup. Picking a camera
 * there sends 004003 with its device code, and streamHandler opens ActivityCameraVideo with the
 * returned string as its url extra. Each request runs on its own thread and reports to its own
 * Handler, which closes the loading dialog and toasts 300 failures.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.OrganizeCameras;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.view.CamearsListMenu;
import com.zendetra.landlordmanage.view.TreeView.Bean.Node;
import com.zendetra.landlordmanage.view.TreeView.Bean.SimpleTreeAdapter;
import com.zendetra.landlordmanage.view.TreeView.Bean.TreeListViewAdapter;
import com.zendetra.landlordmanage.view.TreeView.CamerasBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief   监控列表
 * @content 监控列表
 */
public class ActivityCamerasList extends BaseActivity {
    private ListView mTree;
    private TreeListViewAdapter mAdapter;

    private CamearsListMenu camearsListMenu;

    private List<CamerasBean> mDatas = new ArrayList<CamerasBean>();
    /**
     * Cameras of the last opened leaf; onItemClickListener indexes into it by menu position.
     */
    private List<OrganizeCameras>resCamera = new ArrayList<OrganizeCameras>();

    private List<CamerasBean> organizes = new ArrayList<CamerasBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameras_list);
        BaseApplication.getInstance().addActivity(this);
        initTitle("监控列表");
        initDatas();
        // onItemClickListener is a field initialised when the activity is constructed, so it is
        // already set when the menu is created here.
        camearsListMenu = new CamearsListMenu(this,onItemClickListener);
        mTree = (ListView) findViewById(R.id.camera_list);
        try
        {
            // The tree starts with the empty mDatas list; the reply requested in initDatas fills
            // it later.
            mAdapter = new SimpleTreeAdapter<CamerasBean>(mTree,this, mDatas,0);
            mTree.setAdapter(mAdapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
        {

            @Override
            public void onClick(Node node, int position)
            {
                // Only leaf nodes send a request; clicks on other nodes send nothing here.
                if (node.isLeaf())
                {
                   LoadDialog.show(ActivityCamerasList.this);
                   CameraListThread cameraListThread = new CameraListThread();
                   cameraListThread.orgCode = node.getOrgCode();
                   new Thread(cameraListThread).start();
                }
            }
        });
    }

    private void initDatas() {
        LoadDialog.show(this);
        OrgListThread orgListThread=new OrgListThread();
        // Falls back to the fixed code when the stored user has no org code.
        orgListThread.orgCode=(getUserDataForSharedPreferences(this).getOrgCode()!=null)?getUserDataForSharedPreferences(this).getOrgCode():"331003";
        new Thread(orgListThread).start();
    }

    /**
     * Posts a 300 message with a network-failure text to the given handler, so that handler closes
     * the loading dialog and shows the toast.
     */
    private void sendRequestError(Handler handler) {
        Message message = handler.obtainMessage(300);
        Bundle bundle = new Bundle();
        bundle.putString("msg", "网络请求失败");
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Runs the organisation request off the UI thread. The reply goes to orgHandler, and
     * exceptions are logged and reported to orgHandler as a failure.
     */
    class OrgListThread implements Runnable {
        public String orgCode;

        @Override
        public void run() {
            try {
                CamerasBean requestBase = new CamerasBean();
                requestBase.setOrgCode(orgCode);
                StringBuilder parameter = createRequestParameter("004001", requestBase);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(orgHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendRequestError(orgHandler);
            }
        }
    }

    Handler orgHandler = new Handler() {
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = data.getString("result");
                    // The whole reply is parsed as a list of CamerasBean; only a non-empty list
                    // goes to the adapter, so an empty or unparsed reply leaves the tree
                    // unchanged.
                    organizes = stringToJsonObject(result, new TypeToken<List<CamerasBean>>() {}.getType());
                    if (organizes != null && organizes.size() > 0) {
                         try
                         {
                             mAdapter.setDatas(organizes);
                         } catch (IllegalAccessException e)
                         {
                             e.printStackTrace();
                         }
                    }
                    break;
                case 300:
                    String msg_content = data.getString("msg");
                    toast(msg_content);
                    break;
                default:
                    break;
            }
        }
    };

    /*---------------树节点详情列表---------------*/
    class CameraListThread implements Runnable {
        public String orgCode;

        @Override
        public void run() {
            try {
                CamerasBean requestBase = new CamerasBean();
                requestBase.setOrgCode(orgCode);
                StringBuilder parameter = createRequestParameter("004002", requestBase);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(detailHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendRequestError(detailHandler);
            }
        }
    }

    Handler detailHandler = new Handler() {
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = data.getString("result");
                    // resCamera is replaced on each leaf tap, and the popup is shown only when the
                    // new list is non-empty.
                    resCamera = stringToJsonObject(result, new TypeToken<List<OrganizeCameras>>() {}.getType());
                    if (resCamera != null && resCamera.size() > 0) {
                        camearsListMenu.setData(resCamera);
                        camearsListMenu.show();
                    }
                    break;
                case 300:
                    String msg_content = data.getString("msg");
                    toast(msg_content);
                    break;
                default:
                    break;
            }
        }
    };

    /*----------------------- 摄像头播放-----------------------*/
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            LoadDialog.show(ActivityCamerasList.this);
            CameraStreamThread cameraStreamThread = new CameraStreamThread();
            // The chosen camera's device code travels in the orgCode field of request 004003.
            cameraStreamThread.orgCode = resCamera.get(position).getDeviceCode();
            new Thread(cameraStreamThread).start();
        }
    };
    /**
     * Requests the stream for one camera on a worker thread; the reply string goes to
     * streamHandler.
     */
    public class CameraStreamThread implements Runnable {
        public String orgCode;

        @Override
        public void run() {
            try {
                CamerasBean requestBase = new CamerasBean();
                requestBase.setOrgCode(orgCode);
                StringBuilder parameter = createRequestParameter("004003", requestBase);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(streamHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendRequestError(streamHandler);
            }
        }
    }
    Handler streamHandler = new Handler() {
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = data.getString("result");
                    // A null or empty result opens nothing and shows no message.
                    if(result!=null && !result.isEmpty()){
                        startActivity(new Intent(ActivityCamerasList.this, ActivityCameraVideo.class).putExtra("url", result));
                    }
                    break;
                case 300:
                    String msg_content = data.getString("msg");
                    toast(msg_content);
                    break;
                default:
                    break;
            }
        }
    };
}
