/*
 * Shows and edits the signed-in user's profile (name, email, a mobile number kept behind a fixed
 * "91-" prefix, and a profile image) and sends changes to the server. A tap on the image opens a
 * bottom sheet. The chosen camera or gallery action runs at once or after a permission request.
 * Its result goes to a cropper, and the cropped file is kept in mImageFile. The update button
 * validates the fields, then sends a request with the image as a multipart part when mImageFile is
 * set. mImageFile is shared by the capture, crop and upload steps and survives recreation through
 * the instance state.
 */
package com.prilavo.android.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.bumptech.glide.Glide
import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.api.service.UserService
import com.example.letsnurture.basemasterkotlinproject.util.PermissionHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.theartofdev.edmodo.cropper.CropImage
import com.zenneza.android.constant.SUCCESS
import com.prilavo.android.R
import com.prilavo.android.activity.ChangePasswordActivity
import com.prilavo.android.api.request.UpdateUserProfileRequest
import com.prilavo.android.api.response.LoginResponse
import com.prilavo.android.base.BaseFragment
import com.prilavo.android.model.UserRefresh
import com.prilavo.android.util.CircularImageView
import com.prilavo.android.util.Constant.PERMISSIONS_REQUEST_CODE as REQUEST_CODE
import com.prilavo.android.util.FileUtils
import com.prilavo.android.util.UserPreference

import io.reactivex.Observable

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class ProfileFragment : BaseFragment(), View.OnClickListener {

    /**
     * Tag for the crop-error log and the API-failure log.
     */
    private val TAG = ProfileFragment::class.java.simpleName
    /**
     * Assigned in initView from the stored user; reading it before initView runs throws. The
     * success callback declares a local of the same name, so this field is not updated by a
     * profile update.
     */
    lateinit var loginData: LoginResponse.Data
    /**
     * Holds the camera's target file, then the cropped file. When it is null, the update request
     * carries no image part.
     */
    private var mImageFile: File? = null
    private var galleryPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Requested for both the camera and the gallery option, so either path runs only when all
     * three permissions are granted.
     */
    private val cameraGalleryPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    companion object {
        // EXTRA_FILE is used both as the instance-state key for mImageFile and as an extra on the
        // camera intent.
        val EXTRA_FILE_URI = "EXTRA_FILE_URI"
        val EXTRA_FILE = "EXTRA_FILE"

        fun newInstance() = ProfileFragment()
    }

    override fun getLayoutResource(): Int = R.layout.fragment_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target file, so onActivityResult can still find the photo if the
        // activity was recreated while the camera app was open. With no saved state the safe call
        // yields null and mImageFile stays null.
        mImageFile = savedInstanceState?.getSerializable(EXTRA_FILE) as File?
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_FILE, mImageFile)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView needs the inflated view, so it runs here and not in onCreate.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initView() {
        // The user data must be stored, or this throws.
        loginData = UserPreference.getInstance(mBaseAppCompatActivity).userData!!
        view!!.findViewById<EditText>(R.id.editProfileFullName).setText(loginData.name)
        view!!.findViewById<EditText>(R.id.editProfileEmail).setText(loginData.email)
        Glide.with(mBaseAppCompatActivity).load(loginData.profileImage)
            .into(view!!.findViewById<CircularImageView>(R.id.imageProfile))
        // The field ends up as "91-" plus the stored phone, for example "91-9876543210". The
        // cursor is placed after the bare "91-" before the full text is set.
        view!!.findViewById<EditText>(R.id.editProfileMobile).setText("91-")
        Selection.setSelection(
            view!!.findViewById<EditText>(R.id.editProfileMobile).text,
            view!!.findViewById<EditText>(R.id.editProfileMobile).text.length
        )
        view!!.findViewById<EditText>(R.id.editProfileMobile).setText("91-" + loginData.phone)

        // Keeps the "91-" country prefix in front of the mobile number
        view!!.findViewById<EditText>(R.id.editProfileMobile).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // If an edit removes any part of the prefix (for example "9-98765"), the field is
                // reset to just "91-" and the typed digits are dropped. The reset fires this
                // callback again, but the new text starts with "91-", so it does not loop.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!s.toString().startsWith("91-")) {
                        view!!.findViewById<EditText>(R.id.editProfileMobile).setText("91-")
                        Selection.setSelection(
                            view!!.findViewById<EditText>(R.id.editProfileMobile).text,
                            view!!.findViewById<EditText>(R.id.editProfileMobile).text.length
                        )
                    }
                }
            })

        // ORs in the underline flag so the view's existing paint flags are kept.
        view!!.findViewById<TextView>(R.id.textChangePassword).paintFlags =
            view!!.findViewById<TextView>(R.id.textChangePassword).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The fragment is the single click listener for these three views; onClick tells them
        // apart by id.
        view!!.findViewById<Button>(R.id.buttonUpdate).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.textChangePassword).setOnClickListener(this)
        view!!.findViewById<CircularImageView>(R.id.imageProfile).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonUpdate -> {
                hideKeyBoard()
                if (isUserValidation()) {
                    callApiToUpdateProfile()
                }
            }
            R.id.textChangePassword -> {
                hideKeyBoard()
                startActivity(ChangePasswordActivity.getActivityIntent(mBaseAppCompatActivity))
            }

            R.id.imageProfile -> {
                hideKeyBoard()
                openBottomSheet()
            }
        }
    }

    /**
     * Each option either acts at once or requests permissions with its own request code.
     * onRequestPermissionsResult uses that code to resume the same action. The sheet is dismissed
     * in both branches.
     */
    private fun openBottomSheet() {
        val bottomSheetDialog = BottomSheetDialog(mBaseAppCompatActivity)
        val dialogView: View =
            LayoutInflater.from(context).inflate(R.layout.layout_choose_image_from, null)
        bottomSheetDialog.setContentView(dialogView)
        bottomSheetDialog.show()

        dialogView.findViewById<TextView>(R.id.tvCamera).setOnClickListener {
            if (PermissionHelper.hasPermissions(mBaseAppCompatActivity, cameraGalleryPermissions)) {
                captureImageFromCamera()
            } else {
                PermissionHelper.requestPermissions(
                    this,
                    cameraGalleryPermissions,
                    REQUEST_CODE.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA
                )
            }
            bottomSheetDialog.dismiss()
        }

        dialogView.findViewById<TextView>(R.id.tvGallery).setOnClickListener {
            if (PermissionHelper.hasPermissions(mBaseAppCompatActivity, cameraGalleryPermissions)) {
                selectImageFromGallery()
            } else {
                PermissionHelper.requestPermissions(
                    this,
                    cameraGalleryPermissions,
                    REQUEST_CODE.REQUEST_CODE_PICK_IMAGE_FROM_GALLERY
                )
            }
            bottomSheetDialog.dismiss()
        }

        dialogView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            bottomSheetDialog.dismiss()
        }
    }

    /**
     * Capturing Camera Image will lauch camera app requrest image capture
     */
    private fun captureImageFromCamera() {
        // A new temporary file is made on every call and stored in mImageFile before launch, so
        // the result handler can locate the photo. createImageFile's IOException is not caught
        // here.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        mImageFile = createImageFile(mBaseAppCompatActivity)
        // Continue only if the File was successfully created
        val data = FileProvider.getUriForFile(
            mBaseAppCompatActivity,
            mBaseAppCompatActivity.packageName + ".fileprovider", mImageFile!!
        )

        takePictureIntent.putExtra(EXTRA_FILE_URI, data)
        takePictureIntent.putExtra(EXTRA_FILE, mImageFile)
        // EXTRA_OUTPUT makes the camera app write the full image to this URI. The result intent's
        // data is therefore not read for camera results.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, data)
        startActivityForResult(takePictureIntent, REQUEST_CODE.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA)
    }

    /**
     * getting image from gallery will lauch gallery app request gallery for image pick
     */
    private fun selectImageFromGallery() {
        val exportFileUri = Uri.fromFile(createImageFile(mBaseAppCompatActivity))
        // The picked image's URI comes back as the result intent's data and goes straight to
        // cropping in onActivityResult.
        val intent = Intent(Intent.ACTION_PICK)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE.REQUEST_CODE_PICK_IMAGE_FROM_GALLERY)
    }

    /**
     * Three request codes chain here: a camera or gallery result starts the cropper, and the
     * cropper's result updates the preview and mImageFile. Camera or gallery results other than
     * RESULT_OK do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                var imageUri: Uri? = null
                // Above Android M the file is shared through a FileProvider content URI. On M and
                // below FileUtils.getUri is used instead. The authority here is a fixed string,
                // not one built from the package name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (mImageFile != null) {
                        imageUri = FileProvider.getUriForFile(
                            mBaseAppCompatActivity,
                            "com.prilavo.android.fileprovider",
                            mImageFile!!
                        )
                    }
                    // mImageFile is set in captureImageFromCamera and kept across recreation. If it
                    // is null here, this throws instead of starting a crop with no source.
                    if (imageUri == null) {
                        throw NullPointerException()
                    }
                } else {
                    imageUri = FileUtils.getUri(mImageFile)
                }
                // Starting with this fragment routes the crop result back to this method under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(imageUri).start(mBaseAppCompatActivity, this)
            }
        } else if (requestCode == REQUEST_CODE.REQUEST_CODE_PICK_IMAGE_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // If the result intent is null, the safe call passes a null URI to the cropper.
                CropImage.activity(data?.data)
                    .start(mBaseAppCompatActivity, this)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read before the result code is checked, so the error branch can read
            // its error.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                view!!.findViewById<CircularImageView>(R.id.imageProfile)
                    .setImageURI(resultUri)
                // Replaces the camera file with the cropped file, so the upload sends the cropped
                // image and not the original.
                mImageFile = FileUtils.getFile(mBaseAppCompatActivity, resultUri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.e(TAG, result.error.localizedMessage)
            }
        }
    }

    /**
     * Creates an empty temporary image file in the app's pictures directory
     *
     * @return: the created image file
     * @throws IOException :
     */
    @Throws(IOException::class)
    private fun createImageFile(imageSelectionActivity: Context): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // File.createTempFile adds generated characters between this prefix and ".jpeg", so two
        // calls within the same second still get separate files.
        val imageFileName = "IMAGE_$timeStamp"
        val storageDir: File = imageSelectionActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpeg", /* suffix */
            storageDir   /* directory */
        )
    }

    /**
     * Builds the request from the current field values. The phone is the text after the first "-":
     * "91-9876543210" gives "9876543210". The user id comes from the stored user data.
     */
    private fun callApiToUpdateProfile() {

        showProgressDialog()

        val request = UpdateUserProfileRequest()
        val data = request.Data()
        data.email = view!!.findViewById<EditText>(R.id.editProfileEmail).text.trim().toString()
        data.name = view!!.findViewById<EditText>(R.id.editProfileFullName).text.toString()
        data.phone = view!!.findViewById<EditText>(R.id.editProfileMobile).text.toString()
            .split("-")[1]
        data.userId = UserPreference.getInstance(mBaseAppCompatActivity).userData?.id.toString()
        request.data = data
        var observable: Observable<JsonObject>? = null
        mImageFile?.run {
            val requestFile = RequestBody.create(MediaType.parse("image/*"), this)
            val multipartBody =
                MultipartBody.Part.createFormData("profile_image", this.name, requestFile)

            observable =
                APIHelper.provideService(UserService::class.java).updateUserProfile(
                    multipartBody,
                    request
                )
        } ?: kotlin.run {
            observable = APIHelper.provideService(UserService::class.java).updateUserProfile(
                null,
                request
            )
        }

        showProgressDialog()
        // The subscription is kept in disposable. The callbacks hide the progress dialog on both
        // success and failure.
        disposable = RxJava2ApiCallHelper.call(observable!!,
            object : RxJava2APICallback<JsonObject>() {
                override fun onSuccess(response: JsonObject) {
                    // Progress Dialog hidden
                    hideProgressDialog()

                    // Get values from LoginResponse object
                    val loginData = Gson().fromJson(response, LoginResponse::class.java)
                    showToast(loginData.message!!)
                    // Any returned user data is stored whatever the status. Only a SUCCESS status
                    // posts the refresh event.
                    loginData.data?.let { UserPreference.getInstance(
                        mBaseAppCompatActivity
                    ).userData = it }

                    if (loginData.status == SUCCESS) {
                        // Posted as a sticky event, so subscribers that register later still
                        // receive the latest UserRefresh.
                        EventBus.getDefault().postSticky(UserRefresh(true))
                    }
                }

                override fun onFailed(throwable: Throwable) {
                    // Hiding the Progress Dialog
                    hideProgressDialog()
                    Log.d(TAG, throwable.message)
                    // The raw throwable message goes only to the log; the user sees a generic
                    // string.
                    showToast(R.string.something_went_wrong)
                }
            })
    }

    /**
     * Wraps the data in a fresh request and returns the form-field map built by getRequestBody.
     */
    private fun getParamMap(data: UpdateUserProfileRequest.Data): HashMap<String, RequestBody> {
        val request = UpdateUserProfileRequest()
        request.data = data

        return request.data!!.getRequestBody()
    }

    /**
     * Checks run in a fixed order, and the first failure focuses its field, shows a toast and
     * returns false. Connectivity is checked first, so no field toasts appear while offline.
     */
    private fun isUserValidation(): Boolean {
        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return false
        }

        // The combined "enter all" message shows only when all three fields are empty at once.
        // Each field is then checked on its own below.
        if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.editProfileFullName).text.trim()) && TextUtils.isEmpty(
                view!!.findViewById<EditText>(
                    R.id.editProfileMobile
                ).text
            ) && TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.editProfileEmail).text)
        ) {
            showToast(R.string.enter_all)
            return false
        } else if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.editProfileFullName).text.trim())) {
            view!!.findViewById<EditText>(R.id.editProfileFullName).requestFocus()
            showToast(R.string.enter_fullname)
            return false
        } else if (TextUtils.isEmpty(
                view!!.findViewById<EditText>(R.id.editProfileMobile).text.trim()
                    .split("-")[1]
            )
        ) {
            view!!.findViewById<EditText>(R.id.editProfileMobile).requestFocus()
            showToast(R.string.enter_mobile_number)
            return false
        } else if (view!!.findViewById<EditText>(R.id.editProfileMobile).text.trim()
                .split("-")[1].length != 10
        ) {
            view!!.findViewById<EditText>(R.id.editProfileMobile).requestFocus()
            showToast(R.string.enter_valid_mobile_number)
            return false
        } else if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.editProfileEmail).text.trim())) {
            view!!.findViewById<EditText>(R.id.editProfileEmail).requestFocus()
            showToast(R.string.email_empty)
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher((view!!.findViewById<EditText>(R.id.editProfileEmail).text.trim())).matches()) {
            view!!.findViewById<EditText>(R.id.editProfileEmail).requestFocus()
            showToast(R.string.email_error)
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reads each requested permission's current state through checkSelfPermission, not the
        // grantResults array.
        val hasAllPermissions = permissions.all {
            ActivityCompat.checkSelfPermission(
                mBaseAppCompatActivity,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }

        if (hasAllPermissions) {
            // The camera code resumes the capture. Any other code, including the gallery code,
            // opens the gallery.
            if (requestCode == REQUEST_CODE.REQUEST_CODE_PICK_IMAGE_FROM_CAMERA)
                captureImageFromCamera()
            else
                selectImageFromGallery()
        } else {
            // When the system still allows asking, a rationale dialog re-requests with the same
            // code. Otherwise an alert is shown that the permissions are required.
            if (PermissionHelper.shouldShowPermissionRationale(this, permissions)) {
                PermissionHelper.showRationalDialog(
                    this,
                    getString(R.string.rationale_message_storage_camera),
                    permissions, requestCode
                )
            } else {
                PermissionHelper.showAlertForPermissionRequired(
                    this,
                    getString(R.string.rationale_message_storage_camera),
                    requestCode
                )
            }
        }
    }

}
