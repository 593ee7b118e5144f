/*
 * Holds three SingleLiveEvent channels that fragments of one activity share: the current
 * image-creation operation, its InteractConfig result, and a signal that closes the bottom sheet.
 */
package com.lorvelix.bigbang.ui.addinteraction.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorvelix.bigbang.common.SingleLiveEvent;
import com.lorvelix.bigbang.ui.model.interact.InteractConfig;

public class CreateImageViewModel extends ViewModel {
    public MutableLiveData<CreateImageOperation> operation = new SingleLiveEvent<>();
    public MutableLiveData<InteractConfig> operationResult = new SingleLiveEvent<>();
    public MutableLiveData<Integer> closeBottomSheet = new SingleLiveEvent<>();
}
