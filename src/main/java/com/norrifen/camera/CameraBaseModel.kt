/*
 * Holds camera state that is shared by camera view models: flash capability, torch state, opening
 * progress and error messages. Subclasses write the mutable LiveData, and observers read the
 * read-only views.
 */
package com.norrifen.camera

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.norrifen.livedata.EphemeralLiveData
import com.norrifen.livedata.StateLiveData

open class CameraBaseModel(application: Application) : AndroidViewModel(application) {

    var hasFlash: Boolean = false
    /**
     * Only subclasses may change this value, for example when they toggle the torch.
     */
    var isFlashOn: Boolean = false
        protected set

    val cameraOpeningMutableLiveData = StateLiveData()
    val cameraOpeningLiveData: LiveData<Boolean> = cameraOpeningMutableLiveData
    val cameraErrorMutableLiveData = EphemeralLiveData<String>()
    val cameraErrorLiveData: LiveData<String> = cameraErrorMutableLiveData
}
