/*
 * Shows two ways to send POST requests through HttpRequestManager: with an inline
 * SimpleDisposeCallBack, or with one kept in a field. Every callback is constructed with
 * mPresenter, whose handleDispose is what cancelRequest calls. The type token passed with each
 * request tells the parser whether to expect one SimpleModel or a list, so it has to agree with
 * the callback's generic type.
 */
package com.lorvelix.bigbang.sample;

import com.lorvelix.bigbang.base.SimpleDisposeCallBack;
import com.lorvelix.bigbang.base.interfaces.IBaseModel;
import com.lorvelix.bigbang.base.presenter.BaseLifecyclePresenter;
import com.lorvelix.network.HttpRequestManager;
import com.lorvelix.network.core.HttpParamsBuilder;
import com.lorvelix.network.core.TypeTokenWrapper;

import java.util.List;

public class NetRequestSample {

    public static final String URL_SIMPLE_MODEL = "your relative url";
    public static final String URL_LIST_MODEL = "your relative url";

    /**
     * Response shape parsed for these samples; name is its only field.
     */
    class SimpleModel implements IBaseModel {

        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Presenter passed to every callback in this class, and the object cancelRequest disposes
     * through.
     */
    private BaseLifecyclePresenter mPresenter = new BaseLifecyclePresenter(null);
    /**
     * Field callback for a single model; on success it prints the parsed name.
     */
    private SimpleDisposeCallBack mSimpleModelCallBack = new SimpleDisposeCallBack<SimpleModel>(mPresenter) {
        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(SimpleModel simpleModel, String sucMsg) {
            //you get the result SimpleModel,
            System.out.println(simpleModel.getName());
        }

        @Override
        public void onRequestFailed(int netCode, String errMsg) {

        }

        @Override
        public void onFinishRequest() {

        }
    };

    /**
     * Field callback for list responses, used by performListModelRequest; on success it prints how
     * many items arrived.
     */
    private SimpleDisposeCallBack mListModelRequestCallBack = new SimpleDisposeCallBack<List<SimpleModel>>(mPresenter) {
        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(List<SimpleModel> simpleModelList, String sucMsg) {
            //you get the result List<SimpleModel>
            System.out.println(simpleModelList.size());
        }

        @Override
        public void onRequestFailed(int netCode, String errMsg) {

        }

        @Override
        public void onFinishRequest() {

        }
    };

    public void performSimpleModelRequest() {
        // Builds the form parameters inline and pairs a single-object type token with a
        // SimpleModel callback.
        HttpRequestManager.getInst().doPost(URL_SIMPLE_MODEL, new HttpParamsBuilder().putParams("yourKey", "yourValue").build(), new SimpleDisposeCallBack<SimpleModel>(mPresenter) {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(SimpleModel simpleModel, String sucMsg) {

            }

            @Override
            public void onRequestFailed(int netCode, String errMsg) {

            }

            @Override
            public void onFinishRequest() {

            }
        }, TypeTokenWrapper.getNetModelType(SimpleModel.class));
    }


    public void performListModelRequest() {
        // The array type token makes the response parse as a list, matching this callback's
        // List<SimpleModel> type.
        HttpRequestManager.getInst().doPost(URL_LIST_MODEL, new HttpParamsBuilder().putParams("yourKey", "yourValue").build(), mListModelRequestCallBack, TypeTokenWrapper.getNetArrayModelType(SimpleModel.class));
    }

    /**
     * Cancels through handleDispose on the presenter that the callbacks above were created with.
     */
    public void cancelRequest(){
        mPresenter.handleDispose();
    }
}
