/*
 * Collects a body-composition reading and uploads it; the reading is either typed into fifteen
 * text fields or read from a photo of a printed result. The photo button goes through a permission
 * check to the camera or the gallery, and onActivityResult decodes the image, keeps its right half
 * in mBitmap and passes it to on-device text recognition. processTextRecognitionResult cleans the
 * recognised text, finds the run of values by their kg and % units and writes them into the fields
 * in edittx_list order. The submit button checks every field, then sends the values through the
 * API service, adding a height derived from weight and BMI, and closes the screen on success.
 */
package com.eldevan.brandmarket.modules.bodymass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.eldevan.brandmarket.R;
import com.eldevan.brandmarket.common.BaseActivity;
import com.eldevan.brandmarket.dao.BodyMassModel;
import com.eldevan.brandmarket.manager.RetrofitManager;
import com.eldevan.brandmarket.service.ApiService;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BodyMassActivity extends BaseActivity {

    /**
     * Codes 101 and 102 tag the gallery and camera permission requests, and 103 and 104 tag the
     * gallery pick and camera capture results; onActivityResult also accepts 101 and 102 and
     * re-runs the permission check for them.
     */
    public final static int RC_STORAGE_PERMS1 = 101;
    public final static int RC_STORAGE_PERMS2 = 102;
    public final static int RC_SELECT_PICTURE = 103;
    public final static int RC_TAKE_PICTURE = 104;

    private EditText weight_tx,fat_percent_tx,fat_mass_tx,ffm_tx,muscle_mass_tx,tbw_tx,tbw_percent_tx,bone_mass_tx,bmr_tx,bmr_2_tx,metabolic_age_tx,visceral_fat_tx,bmi_tx,ideal_body_tx,degree_tx;
    /**
     * Holds the cropped right half of the latest photo, which runTextRecognition reads.
     */
    private Bitmap mBitmap;

    /**
     * The position of each field in this list decides which recognised value it receives, so index
     * 0 is weight and index 14 is degree; reordering the adds in setupView changes where each
     * value lands, both when text is filled in and when fields are validated.
     */
    private ArrayList<EditText> edittx_list = new ArrayList<>();
    /**
     * Holds the upload subscription so onDestroy can dispose of it, which keeps the success
     * callback from calling finish on a screen that is already gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_mass);

        setupView();
    }

    /**
     * Binds the fifteen fields in the order processTextRecognitionResult fills them, and wires the
     * photo and submit buttons.
     */
    private void setupView(){

        weight_tx = findViewById(R.id.weight_tx);
        edittx_list.add(weight_tx);
        fat_percent_tx = findViewById(R.id.fat_percent_tx);
        edittx_list.add(fat_percent_tx);
        fat_mass_tx = findViewById(R.id.fat_mass_tx);
        edittx_list.add(fat_mass_tx);
        ffm_tx = findViewById(R.id.ffm_tx);
        edittx_list.add(ffm_tx);
        muscle_mass_tx = findViewById(R.id.muscle_mass_tx);
        edittx_list.add(muscle_mass_tx);
        tbw_tx = findViewById(R.id.tbw_tx);
        edittx_list.add(tbw_tx);
        tbw_percent_tx = findViewById(R.id.tbw_percent_tx);
        edittx_list.add(tbw_percent_tx);
        bone_mass_tx = findViewById(R.id.bone_mass_tx);
        edittx_list.add(bone_mass_tx);
        bmr_tx = findViewById(R.id.bmr_tx);
        edittx_list.add(bmr_tx);
        bmr_2_tx = findViewById(R.id.bmr_2_tx);
        edittx_list.add(bmr_2_tx);
        metabolic_age_tx = findViewById(R.id.metabolic_age_tx);
        edittx_list.add(metabolic_age_tx);
        visceral_fat_tx = findViewById(R.id.visceral_fat_tx);
        edittx_list.add(visceral_fat_tx);
        bmi_tx = findViewById(R.id.bmi_tx);
        edittx_list.add(bmi_tx);
        ideal_body_tx = findViewById(R.id.ideal_body_tx);
        edittx_list.add(ideal_body_tx);
        degree_tx = findViewById(R.id.degree_tx);
        edittx_list.add(degree_tx);

        findViewById(R.id.select_photo_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item order sets the meaning of "which": 0 opens the camera, 1 opens the gallery,
                // and 2 matches neither branch below, so picking it only closes the dialog.
                CharSequence[] items ={Html.fromHtml("<font color='#10069F'>กล้องถ่ายรูป</font>"), Html.fromHtml("<font color='#10069F'>คลังรูปภาพ</font>"), Html.fromHtml("<font color='#FF0000'>ยกเลิก</font>")};
                AlertDialog.Builder builder = new AlertDialog.Builder(BodyMassActivity.this);
                builder.setTitle(Html.fromHtml("<font color='#000000'>เลือกรูปภาพผลลัพธ์องค์ประกอบของร่างกาย</font>"));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){ //Open camera
                            checkStoragePermission(RC_STORAGE_PERMS2);
                        }else if(which==1){ //library
                            checkStoragePermission(RC_STORAGE_PERMS1);
                        }
                    }
                });
                builder.show();
            }
        });

        findViewById(R.id.submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit_action();
            }
        });
    }

    private void submit_action(){

       // Every field must hold text that is not empty, "0" or "0.0"; the first field that fails
       // shows a toast and stops, so nothing is sent.
       for(EditText tx : edittx_list){
           if(tx!=null){
               String text = String.valueOf(tx.getText());
               if(text!=null && !(text.length()==0) && !text.equals("0") && !text.equals("0.0")){ }
               else{
                   Toast.makeText(this,"กรุณากรอกข้อมูลให้ครบถ้วน",Toast.LENGTH_LONG).show();
                   return;
               }
           }else{
               Toast.makeText(this,"กรุณากรอกข้อมูลให้ครบถ้วน",Toast.LENGTH_LONG).show();
               return;
           }

       }
       //sendBodyMasstoServer
       try {
           sendBodyMasstoServer();
       } catch (NumberFormatException e) {
           // A value that is not a number, or a decimal where a whole number is needed, is sent
           // nowhere.
           Toast.makeText(this,"กรุณากรอกข้อมูลให้ถูกต้อง",Toast.LENGTH_LONG).show();
       }
    }

    private void sendBodyMasstoServer(){
        // The timestamp is the device's local time, with milliseconds and a numeric zone offset
        // such as +0700, formatted in the device locale.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        String formattedDate = dateFormat.format(date);

        Double weight = Double.parseDouble(weight_tx.getText().toString());
        Double bmi = Double.parseDouble(bmi_tx.getText().toString());
        // Since BMI is weight divided by height squared, height in metres is sqrt(weight / bmi),
        // rounded to two decimals; for example, 64 kg and BMI 25 give sqrt(2.56) = 1.6, then 160
        // after scaling and rounding, and 1.6 after dividing by 100.
        Double height = (double) Math.round(100 * (Math.sqrt(weight/bmi))) / 100;

        ApiService api = RetrofitManager.getInstance().getRetrofitWithoutCacheBrain().create(ApiService.class);
        // Most values are sent as the raw text of their fields, but BMR, the second BMR, metabolic
        // age and visceral fat go through Integer.parseInt, so an entry such as "1500.5" throws
        // before any request is made.
        Observable<BodyMassModel> observable = api.sentBodyMassServer(formattedDate,height.toString(),weight_tx.getText().toString(),fat_percent_tx.getText().toString(),fat_mass_tx.getText().toString(),ffm_tx.getText().toString(),tbw_tx.getText().toString(),muscle_mass_tx.getText().toString(),tbw_percent_tx.getText().toString(),bone_mass_tx.getText().toString(),Integer.parseInt(bmr_tx.getText().toString()),Integer.parseInt(bmr_2_tx.getText().toString()),Integer.parseInt(metabolic_age_tx.getText().toString()),Integer.parseInt(visceral_fat_tx.getText().toString()),bmi_tx.getText().toString(),ideal_body_tx.getText().toString(),degree_tx.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<BodyMassModel>() {
            @Override
            public void accept(BodyMassModel bodyMassModel) throws Exception {
                Toast.makeText(BodyMassActivity.this,"บันทึกข้อมูลเรียบร้อย",Toast.LENGTH_LONG).show();
                Log.i("SendBodyMass","send SendBodyMass success");
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i("SendBodyMass","send SendBodyMass failure");
                Toast.makeText(BodyMassActivity.this,"เกิดความผิดพลาด กรุณาบันทึกอีกครั้ง",Toast.LENGTH_LONG).show();
            }
        }));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked for each code.
        switch (requestCode) {
            // A gallery permission that has just been granted goes straight to the picker; a
            // refusal goes to MyHelper.needPermission with the same code.
            case RC_STORAGE_PERMS1:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectPicture();
                } else {
                    MyHelper.needPermission(BodyMassActivity.this, requestCode, "Ultima Life need to access files on your device.");
                }
            }
            break;

            case RC_STORAGE_PERMS2:{
                // The camera request asks for CAMERA and then storage, so grantResults[0] is the
                // camera permission, and it alone decides whether the camera opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    MyHelper.needPermission(this, requestCode, "Ultima Life need to access camera on your device.");
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Set when the camera is launched and cleared in onResume, so onStop shows its framing hint
     * only while the camera app covers this screen.
     */
    private boolean isOpenCamera = false;
    /**
     * Opens the picker or the camera at once if the permission is already held; otherwise it asks
     * for the permission, and onRequestPermissionsResult continues the same path with the same
     * request code.
     */
    public void checkStoragePermission(int requestCode){
        switch (requestCode){
            case RC_STORAGE_PERMS1:{
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    selectPicture();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }
            break;

            case RC_STORAGE_PERMS2:{
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Temp file that the camera writes its full-size photo to; onActivityResult reads it back for
     * the camera path and passes it to MyHelper.resizeImage for the gallery path.
     */
    public File imageFile;

    private void selectPicture(){
        // The file is prepared before the picker opens because the gallery branch of
        // onActivityResult hands it to MyHelper.resizeImage.
        imageFile = MyHelper.createTempFile(imageFile);
        Intent intent = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,RC_SELECT_PICTURE);
    }

    private void openCamera(){
        // Set before the camera starts so that the onStop which follows can show the framing hint.
        isOpenCamera = true;
        imageFile = MyHelper.createTempFile(imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from this app's provider instead of a raw file path,
        // and saves the photo straight into imageFile.
        Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
        startActivityForResult(intent,RC_TAKE_PICTURE);

    }

    /**
     * When no view has focus, a new View stands in, so the token lookup never runs on null.
     */
    public static void  hideKeyboard(Activity ctx) {
        InputMethodManager inputManager =
                (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = ctx.getCurrentFocus();
        // check if no view has focus:
        if (currentFocusedView == null) {
            currentFocusedView = new View(ctx);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping while the flag is set means the camera app is now in front, so the hint to fit
        // the result area inside the frame shows over the camera.
        if(this.isOpenCamera){
            Toast.makeText(this,"สแกนสลิป โดยให้ช่อง \"RESULT\" พอดีกับกรอบ",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag here keeps later stops, such as leaving the app, from showing the
        // camera hint again.
        isOpenCamera = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes of a pending upload so its callbacks never run after the screen is destroyed.
        disposables.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick or capture leaves the fields and mBitmap as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_TAKE_PICTURE:{
                    //Open Camera
                    ExifInterface exif = null;
                    int rotate = 0;
                    try {
                        exif = new ExifInterface(imageFile.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        // Only the three rotation tags are mapped to degrees; any other
                        // orientation, or an EXIF read that fails, leaves the rotation at 0.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);

                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // The first decode reads only the image size and allocates no pixels, so the
                    // sample size can be chosen before the full decode.
                    bitmapOptions.inJustDecodeBounds = true;

                    String filename = imageFile.getPath();
                    BitmapFactory.decodeFile(filename, bitmapOptions);
                    int photoWidth = bitmapOptions.outWidth;
                    int photoHeight = bitmapOptions.outHeight;

                    // The sample size keeps the shorter side near 640 pixels or above; for
                    // example, a 4000 x 3000 photo gives min(6, 4) = 4 and decodes at 1000 x 750,
                    // while a photo smaller than 640 on either side gives 0, which BitmapFactory
                    // treats as 1.
                    int scaleFactor = Math.min(photoWidth / 640, photoHeight / 640);
                    bitmapOptions.inJustDecodeBounds = false;
                    bitmapOptions.inSampleSize = scaleFactor;
                    bitmapOptions.inPurgeable = true;

                    Bitmap mBitmap = BitmapFactory.decodeFile(filename, bitmapOptions);

                    // The rotation is applied before cropping so that "right half" means the right
                    // half of the upright image.
                    Bitmap rotatedImage = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                    // Only the right half goes to recognition; for example, a 1000-pixel-wide
                    // image is cut from x = 500 with width 500, and an odd width such as 1001
                    // still fits because both values round down.
                    this.mBitmap = Bitmap.createBitmap(rotatedImage, rotatedImage.getWidth() / 2, 0, rotatedImage.getWidth() / 2, rotatedImage.getHeight());
                    if (this.mBitmap != null) {
                        runTextRecognition();
                    }

                }
                break;

                case RC_SELECT_PICTURE:{
                    //Pick From Gallary
                    Uri uri = data.getData();
                    // When the URI does not resolve to a file path, the image is loaded from the
                    // URI itself.
                    String picturePath = MyHelper.getPath(this,uri );
                    if(picturePath == null){
                        mBitmap = MyHelper.resizeImage(imageFile,this,uri);
                    }else{
                        mBitmap = MyHelper.resizeImage(imageFile,picturePath);
                    }
                    // Same right-half crop as the camera path, so text recognition sees the same
                    // part of the printout either way.
                    this.mBitmap = Bitmap.createBitmap(mBitmap, mBitmap.getWidth() / 2, 0, mBitmap.getWidth() / 2, mBitmap.getHeight());
                    if (this.mBitmap != null) {
                        runTextRecognition();
                    }
                }
                break;
                case RC_STORAGE_PERMS1:
                // Results coming back with a permission code re-run the permission check, which
                // opens the picker or camera if access is now granted.
                case RC_STORAGE_PERMS2:{
                    checkStoragePermission(requestCode);
                }
                break;
                default:
                    break;
            }
        }
    }

    private void runTextRecognition(){
        // Runs on-device text recognition on mBitmap; on success the text goes to
        // processTextRecognitionResult, and on failure only a stack trace is printed, so the
        // fields stay as they were.
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(this.mBitmap);
        FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance()
                .getOnDeviceTextRecognizer();
        detector.processImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<FirebaseVisionText>() {
                            @Override
                            public void onSuccess(FirebaseVisionText texts) {
                                processTextRecognitionResult(texts);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Task failed with an exception
                                e.printStackTrace();
                            }
                        });
    }

    private void processTextRecognitionResult(FirebaseVisionText texts) {
        List<FirebaseVisionText.TextBlock> blocks = texts.getTextBlocks();
        // A photo with no text blocks returns here before the fields are cleared, so existing
        // entries survive a blank scan.
        if (blocks.size() == 0) {
            return;
        }else{
           String result="";
           // Clears all fifteen fields first, so a scan that matches nothing leaves them empty and
           // never mixes old and new values.
           for(int i=0;i<15;i++){
               if(i<edittx_list.size()){
                   edittx_list.get(i).setText("");
               }
           }
           // Lowercases the text, strips spaces and rewrites common misreadings of kg, kcal and
           // kj; the order matters, because "k9|" has to be rewritten after "kg|" has already been
           // handled, so the whole "k9|" becomes "kg" instead of leaving "kg|" behind.
           String text =  texts.getText().toLowerCase().replace(" ","").replace("kg|","kg").replace("kgb","kg").replace("kg9","kg").replace("kk9","kg").replace("kkg","kg").replace("k9|","kg").replace("k9","kg").replace("r9","kg").replace("k3","kg").replace("ky","kg").replace("ks","kg").replace("kd","kg").replace("K","kg").replace("kcai","kcal").replace("KCAI","kcal").replace("rcal","kcal").replace("cai","kcal").replace("kcäl","kcal").replace("kgkcal","kcal").replace("kal","kcal").replace("kcc","kcal").replace("skg","9kg").replace("ku","kj").replace("kgu","kj").replace("kj|","kj").replace("k.j","kj");
                  // Rewrites misread label words so that later checks such as the "visceral" test
                  // and cleanValue's label stripping can find them.
                  text = text.replace("b0dy", "body").replace("30ne", "bone").replace("t8w", "tbw");
                  text = text.replace("0bestty", "obesity").replace("0besity", "obesity");
                  text = text.replace("metab0l1c", "metabolic").replace("metabol1c", "metabolic").replace("metaboi1c", "metabolic").replace("metab0lic", "metabolic").replace("metab0i1c", "metabolic");
                  text = text.replace("ab0", "abo").replace("ab01", "abol").replace("viscekcal", "visceral").replace("fai", "fat");

                  text = text.replace("raing", "rating").replace("raiing", "rating").replace("raling", "rating").replace("wlig1t", "weight").replace("we1ghti", "weight");

           if(text.isEmpty() || text.length()==0){return;}

           // Splits the text into lines and keeps only those that hold a digit, so each entry
           // below is a candidate value line and neighbouring indexes are neighbouring values.
           ArrayList<String> cleanNumberText = BodyMassActivity.cleanNumbers(text.split("\\n"));

           // a kg line followed by the expected kg / % pattern starts the run of twelve main values
           int index=0;
           for(String item : cleanNumberText){
              if(item.contains("kg")){

                  // A match needs twelve lines starting at this one, so index + 11 must still be
                  // inside the list.
                  if(index+11<cleanNumberText.size()){
                     // Checks the unit pattern of the next four lines: a percentage or bare
                     // number, then kg or a bare number, then kg, then kg or a bare number.
                     if ((cleanNumberText.get(index+1).contains("%") || (!cleanNumberText.get(index+1).contains("kg") && !cleanNumberText.get(index+1).contains("%"))) && (cleanNumberText.get(index+2).contains("kg") || (!cleanNumberText.get(index+2).contains("kg") && !cleanNumberText.get(index+2).contains("%"))) && cleanNumberText.get(index+3).contains("kg") && (cleanNumberText.get(index+4).contains("kg") || (!cleanNumberText.get(index+4).contains("kg") && !cleanNumberText.get(index+4).contains("%"))))
                     {
                         // Each matching kg line replaces the result with the twelve cleaned lines
                         // starting there, so the last match in the text wins; these twelve fill
                         // weight through visceral fat.
                         result = cleanValue(item)+ "\n" + cleanValue(cleanNumberText.get(index+1))+"\n"+cleanValue(cleanNumberText.get(index+2))+"\n"+cleanValue(cleanNumberText.get(index+3))+"\n"+cleanValue(cleanNumberText.get(index+4))+"\n"+cleanValue(cleanNumberText.get(index+5)) +"\n"+cleanValue(cleanNumberText.get(index+6))+"\n"+cleanValue(cleanNumberText.get(index+7))+"\n"+cleanValue(cleanNumberText.get(index+8))+"\n"+cleanValue(cleanNumberText.get(index+9))+"\n"+cleanValue(cleanNumberText.get(index+10))+"\n"+cleanValue(cleanNumberText.get(index+11));
                    }
                  }

              }

              // After the main run, a bare number at index 11 or later can start a trailing group
              // of three values.
              if(index > 10 && !item.contains("kg") && !item.contains("%") ){

                  if(index+2<cleanNumberText.size()){
                     // The group counts if the next line has kg, or the line before mentions
                     // visceral, and the line after that is a percentage or a bare number.
                     if ((cleanNumberText.get(index+1).contains("kg") || cleanNumberText.get(index-1).contains("visceral")) && (cleanNumberText.get(index+2).contains("%") || (!cleanNumberText.get(index+2).contains("kg") && !cleanNumberText.get(index+2).contains("%"))))
                     {
                         // Each matching group adds three more values, which fill BMI, ideal body
                         // weight and degree in that order; further groups run past the fifteen
                         // fields and are ignored below.
                         result+= "\n"+cleanValue(item)+ "\n" +cleanValue(cleanNumberText.get(index+1))+"\n"+cleanValue(cleanNumberText.get(index+2));
                     }
                  }
              }
              index++;
           }

             //insert result text. To array
           Log.d("result",result);
           // An empty result splits into one empty string, so at most the first field is set, and
           // only to empty text.
           String[] resultList = result.split("\\n");

           for(int j=0;j<15;j++){
                  // Values are assigned by position, and missing trailing values leave the fields
                  // cleared above empty.
                  if(j<edittx_list.size() && j < resultList.length){
                     EditText editTx = edittx_list.get(j);
                     editTx.setText(resultList[j]);
                  }
           }
        }

    }

    /**
     * Keeps, in order, each line that contains at least one digit and contains neither "- a" nor
     * "degree".
     */
    public static ArrayList<String> cleanNumbers(String[] textArray){
        ArrayList<String> result = new ArrayList<>();
        Boolean startCollectNumber = true;
        for(String item : textArray){

           if(item.contains("res")){startCollectNumber=true;}
            if(
                    (item.contains("0") ||
                    item.contains("1") ||
                    item.contains("2") ||
                    item.contains("3") ||
                    item.contains("4") ||
                    item.contains("5") ||
                    item.contains("6") ||
                    item.contains("7") ||
                    item.contains("8") ||
                    item.contains("9")) &&
                    !item.contains("- a") &&
                    !item.contains("degree") &&
                    startCollectNumber
            ){
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Turns one recognised line into a bare number by removing spaces, unit suffixes and label
     * fragments, then mapping letters that look like digits onto those digits.
     */
    public static String cleanValue(String text){
        text = text.replace(" ","");
        text = text.replace("kkg","");
        text = text.replace("kgg","");
        text = text.replace("kg9","");
        // Units are removed before letters are mapped to digits; otherwise the "g" in "kg" would
        // become a 9, for example "64.5kg" would turn into "64.59" instead of "64.5".
        text = text.replace("kg","");
        text = text.replace("k9","");
        text = text.replace("%","");
        text = text.replace("ž","");

        text = text.replace("kJ","");
        text = text.replace("kj","");
        text = text.replace("ku","");
        text = text.replace("kcal","");
        text = text.replace("kCal","");
        text = text.replace("KCal","");
        text = text.replace("cal","");

        text = text.replace("idealbo0yweight","");

        // Longer label fragments come before their own substrings, so "visceralfatrating" is
        // removed whole instead of leaving "visceralfat" behind once "rating" is taken out.
        text = text.replace("visceralfatrating","");
        text = text.replace("|visceralfatrating","");
        text = text.replace("atratng","");
        text = text.replace("trai1ng","");
        text = text.replace("fatrating","");
        text = text.replace("atrating","");
        text = text.replace("alkating","");
        text = text.replace("trating","");
        text = text.replace("irating","");
        text = text.replace("rating","");
        text = text.replace("ratin","");
        text = text.replace("ating","");

        text = text.replace("obesity","");
        text = text.replace("besity","");
        text = text.replace("esity","");
        text = text.replace("3sity","");
        text = text.replace("sity","");

        text = text.replace("|","");
        // Lone k, h and j left over from units are dropped before the digit mapping, so they
        // cannot survive into the number.
        text = text.replace("k","");
        text = text.replace("h","");
        text = text.replace("j","");

        // Maps letters that look like digits onto those digits; for example, "72.i" becomes "72.1"
        // and "6o.s" becomes "60.5".
        text = text.replace("i","1");
        text = text.replace("g","9");
        text = text.replace("O","0");
        text = text.replace("o","0");
        text = text.replace("U","0");
        text = text.replace("u","0");
        text = text.replace("S","5");
        text = text.replace("s","5");
        text = text.replace("/","7");
        text = text.replace("b","6");

        // Handles a lowercase l read in place of a 1 right after the decimal point, such as "70.l"
        // becoming "70.1".
        text = text.replace(".l",".1");
        text.trim();

        return text;

    }
}
