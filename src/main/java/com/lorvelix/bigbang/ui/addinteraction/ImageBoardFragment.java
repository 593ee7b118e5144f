/*
 * Shows a non-cancelable bottom sheet where the user builds a board of images: DragBean items in a
 * SwipeRecyclerView with a drag adapter, fed by the image picker and by the "my" and "hot" album
 * dialogs. Collapsing the sheet, tapping outside it or confirming close turns the list into
 * InteractPhoto objects and sends them to the fragment-scoped view model. That view model is
 * created in onAttach, so it exists before onViewCreated wires every observer to it, and it shares
 * the same mDataList instance. Picker results arrive through an EventDispatcher observer that is
 * registered in onAttach and removed in onDetach. Callers may set the public fields (mDataList,
 * album_id, album_name, isFromBank, mInteractInfo) before the view is created.
 */
package com.lorvelix.bigbang.ui.addinteraction;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lorvelix.bigbang.R;
import com.lorvelix.bigbang.base.fragment.BaseBottomSheetDialogFragment;
import com.lorvelix.bigbang.common.CommonCache;
import com.lorvelix.bigbang.common.imageselector.model.AlbumModel;
import com.lorvelix.bigbang.dispatcher.EventDispatcher;
import com.lorvelix.bigbang.im.SimpleIMManager;
import com.lorvelix.bigbang.third.rn.RNEventDispatcher;
import com.lorvelix.bigbang.ui.adapter.createimage.DragBean;
import com.lorvelix.bigbang.ui.adapter.createimage.DragTouchAdapter;
import com.lorvelix.bigbang.ui.addinteraction.bean.GameInfoDetailModel;
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageFragmentViewModel;
import com.lorvelix.bigbang.ui.addinteraction.viewmodel.CreateImageViewModel;
import com.lorvelix.bigbang.ui.dialog.AlbumHotSortDialog;
import com.lorvelix.bigbang.ui.dialog.AlbumMineDialog;
import com.lorvelix.bigbang.ui.dialog.GroupBlankDialog;
import com.lorvelix.bigbang.ui.dialog.LoadingDialog;
import com.lorvelix.bigbang.ui.fragment.BottomSheetFragment;
import com.lorvelix.bigbang.ui.listener.touch.OnClickEffectTouchListener;
import com.lorvelix.bigbang.ui.model.interact.InteractConfig;
import com.lorvelix.bigbang.ui.model.interact.InteractInfo;
import com.lorvelix.bigbang.ui.model.interact.InteractPhoto;
import com.lorvelix.bigbang.utils.ImageSelectorUtil;
import com.lorvelix.bigbang.utils.ToastUtils;
import com.lorvelix.common.dialog.CommonFragmentDialog;
import com.lorvelix.log.CommonLogger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageBoardFragment extends BaseBottomSheetDialogFragment {

    /**
     * Bundle keys: param1 carries the InteractInfo passed to newInstance and param2 a string, and
     * onCreate reads both back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so it is shared by all instances; the show override sets it to the current millis on
     * each show attempt, even one that fails.
     */
    public static long showTime;

    private Serializable mParam1;
    private String mParam2;
    /**
     * Public so a caller can preload items; onViewCreated replaces null with an empty list, then
     * passes this same list object to the view model, so changes made there show up here.
     */
    public List<DragBean> mDataList = null;
    /**
     * Both fields are reset to "" by setViewByListSize whenever the board is empty.
     */
    public String album_id = "";
    public String album_name = "";
    /**
     * Recomputed by makeDragListToInteractPhotoList; it is false when an item has no res_content
     * yet, and submit then refuses to send.
     */
    boolean isuploadAll = true;

    public TextView tv_title_sub;
    private View tv_create_img;
    private TextView tv_create_no;


    private SwipeRecyclerView rv;

    private TextView tv_pack_up, tv_close;

    private TextView tv_add_my, tv_add_hot;
    private CreateImageFragmentViewModel createImageFragmentViewModel;
    private DragTouchAdapter dragTouchAdapter;
    private CreateImageViewModel createImageViewModel;
    public String game_id;
    private View view_line;
    private String group_id;

    /**
     * Arguments go through the Bundle so they can be restored; onCreate reads them back.
     */
    public static ImageBoardFragment newInstance(InteractInfo mInteractInfo, String param2) {
        ImageBoardFragment fragment = new ImageBoardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, mInteractInfo);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    public static ImageBoardFragment show(FragmentActivity activity) {
        return show(activity, null);
    }


    /**
     * The dialog is made non-cancelable, so back and outside taps do not dismiss it; the
     * outside-touch listener set in onShow calls submit(false) instead.
     */
    public static ImageBoardFragment show(FragmentActivity activity, InteractInfo mInteractInfo) {
        ImageBoardFragment tn;
        if (mInteractInfo == null) {
            tn = ImageBoardFragment.newInstance(null, "");
        } else {
            tn = ImageBoardFragment.newInstance(mInteractInfo, "");
        }
        tn.show(activity.getSupportFragmentManager(), ImageBoardFragment.class.getSimpleName());
        tn.setCancelable(false);
        return tn;
    }

    /**
     * For an instance the caller has already built and configured through its public fields; it
     * does nothing when activity is null.
     */
    public void show2(FragmentActivity activity) {
        if (activity == null) return;
        setCancelable(false);
        show(activity.getSupportFragmentManager(), ImageBoardFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before DialogFragment creates its dialog, for the
        // theme to take effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        if (getArguments() != null) {
            mParam1 = getArguments().getSerializable(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_board, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure while reading the current room leaves group_id null, and submit passes it on
        // unchanged.
        try {
            group_id = SimpleIMManager.getInst().getRoomHandler().getGroupInfo().getGroup_id();
        } catch (Exception e) {
            // no current room; group_id stays unset
        }
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // This runs once the dialog is shown, after onViewCreated has already used
                // mInteractInfo for the bank initialisation.
                mInteractInfo = null;
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // touches on the sheet itself are consumed without action
                d.findViewById(R.id.design_bottom_sheet).setOnTouchListener(new OnClickEffectTouchListener() {
                    @Override
                    public void onTouchClick(View view) {
                    }
                });
                d.findViewById(R.id.touch_outside).setOnTouchListener(new OnClickEffectTouchListener() {
                    @Override
                    public void onTouchClick(View view) {
                        submit(false);
                    }
                });

                BottomSheetBehavior behavior = BottomSheetBehavior.from(d.findViewById(R.id.design_bottom_sheet));
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }
                });
            }
        });

        tv_title_sub = (TextView) view.findViewById(R.id.tv_title_sub);
        tv_pack_up = (TextView) view.findViewById(R.id.tv_pack_up);
        tv_close = (TextView) view.findViewById(R.id.tv_close);
        rv = view.findViewById(R.id.rv);
        tv_add_my = view.findViewById(R.id.tv_add_my);
        tv_add_hot = view.findViewById(R.id.tv_add_hot);
        view_line = view.findViewById(R.id.view_line);
        // Scoped to the activity rather than the fragment, so its operationResult can be posted
        // from other screens of the same activity.
        createImageViewModel = ViewModelProviders.of(getActivity()).get(CreateImageViewModel.class);

        dragTouchAdapter = new DragTouchAdapter(getContext(), rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        // The footer holds the add-image button and the empty hint; it is inflated against rv for
        // layout params but not attached, so addFooterView can attach it.
        View view1 = getLayoutInflater().inflate(R.layout.footer_create_image, rv, false);

        // Returning true consumes every touch on the root, so touches do not fall through to the
        // sheet's own listener.
        view.findViewById(R.id.ll_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        tv_create_img = view1.findViewById(R.id.tv_create_img);
        tv_create_no = view1.findViewById(R.id.tv_create_no);


        // Depends on createImageFragmentViewModel, which onAttach creates and which runs before
        // onViewCreated.
        CreateImageFragmentViewModel.Companion.setRecyclerViewAnimator(rv, createImageFragmentViewModel);
        rv.addFooterView(view1);
        rv.setAdapter(dragTouchAdapter);

        if (mDataList == null)
            mDataList = new ArrayList<>();

        createImageFragmentViewModel.setMDataList(mDataList);
        // When the list is empty this clears album_id and album_name, so the title check below
        // hides the subtitle.
        setViewByListSize();
        if (TextUtils.isEmpty(album_name)) {
            tv_title_sub.setVisibility(View.GONE);
        } else {
            tv_title_sub.setVisibility(View.VISIBLE);
            tv_title_sub.setText(album_name);
        }


        CreateImageFragmentViewModel.Companion.setOperationObserve(this, createImageFragmentViewModel.getOperation(), dragTouchAdapter, this);

        dragTouchAdapter.setCurPosition(RNEventDispatcher.getInstance().getIndex());
        dragTouchAdapter.notifyDataSetChanged(mDataList);

        // Most change notifications re-run showOrHideAddImage, which keeps the footer add button
        // in step with the 60-item limit.
        dragTouchAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                showOrHideAddImage();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                showOrHideAddImage();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                showOrHideAddImage();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                showOrHideAddImage();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                showOrHideAddImage();
            }
        });
        CreateImageFragmentViewModel.Companion.setOnItemStateChangedListenerAndOnItemMoveListener(createImageFragmentViewModel, rv);
        CreateImageFragmentViewModel.Companion.setNetworkReusltObserve(this, createImageFragmentViewModel.getNetworkReusltLiveData(), getLoadingDialog(), this);


        createImageFragmentViewModel.getGameInfoDetailModelLiveData().observe(this, new Observer<GameInfoDetailModel>() {
            @Override
            public void onChanged(GameInfoDetailModel infoModel) {
                // The numeric id becomes a string; submit treats an empty id or "0" as a new game
                // and any other value as an update.
                game_id = infoModel.getGame_config().getGame_id() + "";
            }
        });


        tv_add_my.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View view) {

                // The current item count (0 when the list is null) is passed to the dialog.
                new AlbumMineDialog(getActivity()).show(mDataList == null ? 0 : mDataList.size());
                MobclickAgent.onEvent(view.getContext(), "event_click_my_checkin_box_board_edit_mycard");
            }
        });

        tv_add_hot.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View view) {
                new AlbumHotSortDialog(getActivity()).show(mDataList == null ? 0 : mDataList.size());
                MobclickAgent.onEvent(view.getContext(), "event_click_my_checkin_box_board_edit_hotcard");
            }
        });

        CreateImageFragmentViewModel.Companion.setAdater(this, dragTouchAdapter, createImageFragmentViewModel);

        // Applies the chosen interaction config and type to the item at curPsition and redraws
        // only that row; it is ignored when the board is empty.
        createImageViewModel.operationResult.observe(this, new Observer<InteractConfig>() {
            @Override
            public void onChanged(InteractConfig o) {
                if (mDataList == null || mDataList.size() == 0) return;
                mDataList.get(curPsition).setInteractionType(o.getConfig_type());
                mDataList.get(curPsition).setConfig(o);
                dragTouchAdapter.notifyItemChanged(curPsition);
            }
        });

        tv_pack_up.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View view) {
                submit(false);
            }
        });
        tv_close.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View view) {

                // Close asks for confirmation; on OK it empties the list and submits with
                // clear=true, which sends an empty photo list.
                new CommonFragmentDialog.Builder()
                        .setContentRes(R.string.dialog_warning_clear_img_board)
                        .setLeftButton(R.string.txt_cancel, null)
                        .setRightButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDataList.clear();
                                dragTouchAdapter.notifyDataSetChanged();
                                submit(true);
                            }
                        }).build().show(getActivity());
            }
        });
        tv_create_img.setOnTouchListener(new OnClickEffectTouchListener() {
            @Override
            public void onTouchClick(View view) {
                // The picker takes at most 9 images per pick and reports them under
                // "event_image_update_image", which boardUpdateListener receives.
                ImageSelectorUtil.INSTANCE.getImageWithCount(requireContext(), new AlbumModel().setMaxCount(9).setLoad(true).setEvent("event_image_update_image"));
                MobclickAgent.onEvent(getContext(), "event_click_my_checkin_box_board_edit_add");
            }
        });


        // 如果是从银行过来，初始化数据
        if (isFromBank) {
            // Records the original photo list as JSON in olderSubmit and labels the button Commit,
            // then loads the photos into the view model.
            if (mInteractInfo != null && mInteractInfo.getPhoto_list() != null) {
                if (mInteractInfo.getPhoto_list() != null && mInteractInfo.getPhoto_list().size() != 0) {
                    this.game_id = String.valueOf(mInteractInfo.getGame_id());
                    createImageFragmentViewModel.setOlderSubmit(JSON.toJSONString(mInteractInfo.getPhoto_list()));
                    tv_pack_up.setText(R.string.txt_commit);
                }
                if(mInteractInfo != null && mInteractInfo.getPhoto_list() != null) {
                    createImageFragmentViewModel.setData(mInteractInfo.getPhoto_list());
                }

                dragTouchAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach can run again on reattach, so the old view model's olderSubmit and path map are
        // read before the field is replaced below.
        createImagePresenter = new CreateImagePresenter(getActivity());
        // carry state over from a previous view model instance
        if (createImageFragmentViewModel != null) {

            olderSubmit = createImageFragmentViewModel.getOlderSubmit();
            mPathUrlMap = createImageFragmentViewModel.getMPathUrlMap();

        }

        // An index of -1 drops any carried-over olderSubmit, so the board starts without an
        // earlier submission.
        if (RNEventDispatcher.getInstance().getIndex() == -1) {
            olderSubmit = null;
        }

        // Scoped to this fragment, unlike createImageViewModel.
        createImageFragmentViewModel = ViewModelProviders.of(this).get(CreateImageFragmentViewModel.class);

        createImageFragmentViewModel.setOlderSubmit(olderSubmit);
        if (mPathUrlMap != null)
            createImageFragmentViewModel.setMPathUrlMap(mPathUrlMap);

        // A forever observer outlives lifecycles, so onDetach must remove it or the dispatcher
        // keeps a reference to this fragment.
        EventDispatcher.getInstance().observerForever("event_image_update_image", boardUpdateListener);

    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Runs on every detach, but the cached flag limits the guide to one showing.
        showGuideScroll();
        EventDispatcher.getInstance().removeObserver("event_image_update_image", boardUpdateListener);


    }

    private void showGuideScroll() {
        // For example, the first detach with 3 items shows the guide and stores false; later
        // detaches skip it, and an empty board never shows it.
        if (mDataList != null && mDataList.size() > 0 && CommonCache.getInstance().getBooleanCache("blank_guide_scroll", true)) {
            GroupBlankDialog dialog = new GroupBlankDialog(getActivity(), "guide_scroll");
            dialog.show();
            CommonCache.getInstance().saveBooleanCache("blank_guide_scroll", false);
        }
    }

    public void showAddInteractBottomSheetDialog() {
        BottomSheetFragment.newInstance(true).show(getChildFragmentManager(), BottomSheetFragment.class.getSimpleName());

    }

    private String olderSubmit = null;
    Map<String, String> mPathUrlMap;
    public int mCurDelPosition;
    private CreateImagePresenter createImagePresenter;
    /**
     * Only List payloads are handled; the 200 ms delay goes through tv_title_sub's handler, and
     * the raw ArrayList is handed to sendMedia together with this fragment.
     */
    EventDispatcher.ObserverListener boardUpdateListener = new EventDispatcher.ObserverListener() {
        @Override
        public void callback(String key, Object o) {

            if (o instanceof List) {
                tv_title_sub.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList images = (ArrayList) o;
                        createImageFragmentViewModel.sendMedia(ImageBoardFragment.this, images);
                    }
                }, 200);
            }
        }
    };
    public List<InteractPhoto> interactPhotoList;


    /**
     * Rebuilds interactPhotoList first, then aborts with a toast if any image is still not
     * uploaded. Otherwise game_id "" or "0" calls addGame and any other value, such as "12", calls
     * updateGame.
     */
    public void submit(boolean clear) {
        makeDragListToInteractPhotoList();
        if (!isuploadAll) {
            ToastUtils.INSTANCE.show(R.string.create_image_close_info_when_no_update_all);
            return;
        }

        if (TextUtils.isEmpty(game_id) || "0".equals(game_id)) {

            createImageFragmentViewModel.addGame(null, interactPhotoList, group_id, album_id, clear);
        } else {
            createImageFragmentViewModel.updateGame(interactPhotoList, group_id, album_id, game_id, clear);

        }

    }


    /**
     * Clears and reuses the existing list object instead of allocating a new one. Beans without an
     * InteractPhoto get one built from their own fields, and beans that have one only get their
     * config refreshed.
     */
    private void makeDragListToInteractPhotoList() {


        if (interactPhotoList != null) {
            interactPhotoList.clear();
        } else {
            interactPhotoList = new ArrayList<InteractPhoto>();
        }

        // An empty board counts as fully uploaded, so an empty list can still be submitted, for
        // example after close clears it.
        if (mDataList == null || mDataList.size() == 0) {
            isuploadAll = true;
            return;
        }

        isuploadAll = true;
        for (DragBean dragBean : mDataList) {

            InteractPhoto interactPhoto = dragBean.getInteractPhoto();
            if (interactPhoto == null) {
                interactPhoto = new InteractPhoto();
                interactPhoto.setRes_content(dragBean.getRes_content());

                interactPhoto.setConfig(dragBean.getConfig());
                interactPhoto.setRes_type(dragBean.getType());
                interactPhoto.setRes_ratio(dragBean.getRes_ratio());
            } else {
                interactPhoto.setConfig(dragBean.getConfig());
            }
            interactPhotoList.add(interactPhoto);
            //判断是否有为上传的图片
            if (TextUtils.isEmpty(dragBean.getRes_content())) {
                isuploadAll = false;
                break;
            }
        }
    }

    private LoadingDialog mLoadingDialog;

    /**
     * Created lazily and reused, so repeated network results share one dialog.
     */
    private LoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
        }
        return mLoadingDialog;
    }

    /**
     * An empty board shows the hint and divider, hides close, clears the album and uses the
     * expand/contract label; a non-empty board shows close and uses Commit.
     */
    public void setViewByListSize() {
        if (mDataList == null || mDataList.size() == 0) {

            view_line.setVisibility(View.VISIBLE);
            tv_create_no.setVisibility(View.VISIBLE);
            tv_close.setVisibility(View.GONE);
            album_id = "";
            album_name = "";
            tv_title_sub.setText("");
            tv_title_sub.setVisibility(View.GONE);
            tv_pack_up.setText(R.string.txt_expand_contract);

        } else {
            if (TextUtils.isEmpty(album_name)) {
                tv_title_sub.setVisibility(View.GONE);
            } else {
                tv_title_sub.setVisibility(View.VISIBLE);
            }
            view_line.setVisibility(View.GONE);
            tv_create_no.setVisibility(View.INVISIBLE);
            tv_close.setVisibility(View.VISIBLE);
            tv_pack_up.setText(R.string.txt_commit);

        }

    }

    /**
     * Index into mDataList that the operationResult observer updates; nothing in this class
     * assigns it.
     */
    public int curPsition;
    public InteractInfo mInteractInfo;
    /**
     * Read once in onViewCreated, so it must be set before the view is created.
     */
    public boolean isFromBank;


    /**
     * commitAllowingStateLoss lets the sheet be added after the activity has saved its state
     * without throwing; any exception is logged and swallowed, and the fragment is then not added.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        showTime = System.currentTimeMillis();
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            CommonLogger.d("ImagetBoard", e.getMessage());
            e.printStackTrace();
        }
    }

    // the board holds at most 60 images
    private void showOrHideAddImage() {
        // For example, 59 items keep the add button visible and 60 or more hide it.
        if (mDataList.size() >= 60) {
            hideAddImage();
        } else {
            showAddImage();
        }
    }

    private void showAddImage() {
        tv_create_img.setVisibility(View.VISIBLE);
    }

    private void hideAddImage() {
        tv_create_img.setVisibility(View.GONE);
    }
}
