/*
 * Exports the app's location database as an AES-encrypted copy to a document the user picks, and
 * imports such a copy back over the database. Button clicks open confirmation dialogs whose
 * positive buttons are handled by separate listener classes. Picker results for request codes 136
 * and 133 store the chosen Uri and start BackupTask or RestoreTask. Both tasks disable the two
 * buttons, release the shared MyApp.db in onPreExecute and reopen it in onPostExecute.
 * createCipher yields the same key for both directions, which is what lets a restore read a
 * backup.
 */
package com.privilia.android.allmylocations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import app.ui.AppUtils;
import app.ui.BackupConfirmListener;
import app.ui.BackupDialogDismissListener;
import app.ui.BackupUnlockListener;
import app.ui.RestoreClickListener;
import app.util2.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class BackupActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;
    public TextView firstHintView;
    public TextView secondHintView;
    public ProgressBar progressBar;
    public Context appContext;
    /**
     * Full path of allMyLocations.sql in the app's private files directory, set in onCreate; read
     * by BackupTask and replaced by RestoreTask.
     */
    public String databasePath;
    public String downloadPath;
    /**
     * Data Uri of the launching intent, refreshed on every onResume.
     */
    public Uri launchUri;
    /**
     * Backup document chosen for restore; set in onActivityResult just before RestoreTask starts.
     */
    public Uri inputUri;
    /**
     * Backup destination written by BackupTask; also attached to the share email from the hint
     * view.
     */
    public Uri outputUri;

    // Derives an AES key with PBKDF2 and returns a cipher initialised in the given mode
    public static Cipher createCipher(BackupActivity backupActivity, int i) {
        // Any of the caught crypto exceptions is only printed, and the method then returns null
        // instead of a cipher.
        Cipher cipher = null;
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // Password text, salt, 1027 iterations and 256-bit length are all constants, so every
            // call derives the same key bytes for encryption and decryption.
            KeySpec keySpec = new PBEKeySpec("PBKDF2WithHmacSHA1".toCharArray(), "kuangfangbuji".getBytes(), 1027, 256);
            byte[] bArr = secretKeyFactory.generateSecret(keySpec).getEncoded();

            Key keySpec2 = new SecretKeySpec(bArr, "AES");
            // The bare "AES" name leaves mode and padding to the provider default; both tasks ask
            // for the same name, so their transformations match.
            cipher = Cipher.getInstance("AES");
            // i is Cipher.ENCRYPT_MODE from BackupTask or Cipher.DECRYPT_MODE from RestoreTask.
            cipher.init(i, keySpec2);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return cipher;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder b;
        switch (v.getId()) {
            case R.id.btnBackup:
                MobclickAgent.onEvent(this, "Action_backup");
                // Removes the share action left by an earlier successful backup, so the hint
                // cannot start an email while a new operation is being confirmed.
                this.secondHintView.setOnClickListener(null);
                // Only backup checks the deadline; when it has passed, the user gets a snackbar
                // with an unlock action instead of the confirmation dialog.
                if (AppUtils.isDeadlinePassed(BackupActivity.this)) {
                    Snackbar mySnackbar = Snackbar.make(BackupActivity.this.findViewById(R.id.container), R.string.hint_expired, Snackbar.LENGTH_LONG);
                    mySnackbar.setAction(R.string.button_unlock, new BackupUnlockListener(BackupActivity.this));
                    mySnackbar.show();
                }else{
                    b = new AlertDialog.Builder(this)
                            .setTitle(R.string.title_backup)
                            .setMessage(R.string.message_backup_confirm)
                            .setPositiveButton(R.string.confirm, new BackupConfirmListener(this));
                    b.create().show();
                }
                break;
            case R.id.btnRestore:
                this.secondHintView.setOnClickListener(null);
                // Restore needs no deadline check; the negative button uses the shared
                // BackupDialogDismissListener instance.
                b = new AlertDialog.Builder(this)
                        .setTitle(R.string.title_restore)
                        .setMessage(R.string.message_restore_confirm)
                        .setPositiveButton(R.string.button_restore, new RestoreClickListener(this))
                        .setNegativeButton(R.string.button_backup_first, BackupDialogDismissListener.INSTANCE);
                b.create().show();
                break;
            // This view only gets this activity as its listener after a successful backup (see
            // onPostExecute), so outputUri is set here.
            case R.id.tvHint2:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("*/*");
                // Replaces the type set on the line above, so only message/rfc822 takes effect in
                // the chooser.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "AllMyLocations in " + AppUtils.formatTimestamp(System.currentTimeMillis(), 19));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "All locations are encrypted in the attached file.");
                emailIntent.putExtra(Intent.EXTRA_STREAM, this.outputUri);
                // Lets the chosen mail app read the content Uri of the backup document.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(emailIntent, "Choose an Email Client"));
            // The tvHint2 case has no break and runs into default, which only breaks.
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // 136: target file for the backup was chosen
        if (requestCode == 136) {
            if (resultCode == Activity.RESULT_OK) {
                // Without result data there is no Uri, so no backup starts.
                if (resultData != null) {
                    this.outputUri = resultData.getData();
                    (new BackupTask()).execute(0);
                }
            }
        // 133: backup file to restore from was chosen
        }else if (requestCode == 133) {
            if (resultCode == Activity.RESULT_OK) {
                this.inputUri = resultData.getData();
                (new RestoreTask()).execute(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // Status bar colouring needs API 21 or higher; older versions keep the theme default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.statusbar_background));
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Kept for UriUtils.getFilePath when the success message is built.
        appContext = this;
        (findViewById(R.id.btnBackup)).setOnClickListener(this);
        (findViewById(R.id.btnRestore)).setOnClickListener(this);
        firstHintView = findViewById(R.id.tvHint1);
        progressBar = findViewById(R.id.progressBar);
        secondHintView = findViewById(R.id.tvHint2);
        // Progress bar and second hint stay hidden until a task starts.
        progressBar.setVisibility(View.GONE);
        secondHintView.setVisibility(View.GONE);
        databasePath = getFilesDir().getPath() + File.separator + "allMyLocations.sql";
        downloadPath = Environment.getExternalStorageDirectory().toString() + File.separator + "/Download";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            Log.d("AllMyLocations", "Backup:home pressed---");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.launchUri = this.getIntent().getData();
        // Launching with a data Uri only changes the first hint text.
        if (launchUri != null) {
            firstHintView.setText(R.string.message_backup_2);
            Log.d("AllMyLocations", "Uri: " + launchUri);
        }
    }

    /**
     * Encrypts the database file into outputUri in 4096-byte chunks, showing progress in chunk
     * units.
     */
    public class BackupTask extends AsyncTask<Integer, Integer, String> {
        public FileInputStream source;
        public OutputStream sink;
        /**
         * Set on the worker thread and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        public boolean success = false;

        @Override
        public String doInBackground(Integer[] integers) {
            try {
                source = new FileInputStream(databasePath);
                sink = getContentResolver().openOutputStream(outputUri);

                Cipher cipher = createCipher(BackupActivity.this, Cipher.ENCRYPT_MODE);
                // Closing this stream below finishes the cipher and writes its last block; without
                // that close the backup would lack its final bytes.
                CipherOutputStream cos = new CipherOutputStream(sink, cipher);
                Log.d("AllMyLocations", "backup--- ");
                byte[] buffer = new byte[4096];
                int read;
                long totalWritten = 0;
                int count = 0;
                while ((read = source.read(buffer, 0, 4096))!= -1){
                    cos.write(buffer, 0, read);
                    cos.flush();
                    totalWritten += read;
                    // Progress counts whole 4096-byte blocks to match the max set in onPreExecute;
                    // a 10,000-byte file has max 2 and reports 1, 2, 2 after reads of 4096, 4096
                    // and 1808 bytes.
                    publishProgress((int)(totalWritten/4096L));
                    // Throttles logging: the first chunk logs (1 > 0), then a line appears each
                    // time the block count passes the next multiple of 250, about every 1,024,000
                    // bytes.
                    if ((int)(totalWritten/4096L) >250*count){
                        Log.d("AllMyLocations", "Backuping: " + totalWritten);
                        ++count;
                    }
                }
                cos.close();
                success = true;
                Log.d("AllMyLocations", "Backup finished! ");
            } catch (IOException ioe) {
                success = false;
                Log.e("AllMyLocations", "Exception-Backup:", ioe);
                MobclickAgent.onEvent(BackupActivity.this, "Exception-Backup");
            } finally {
                try {
                    if (source != null) {
                        source.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (sink != null) {
                        sink.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The string result carries nothing; the outcome travels through success.
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            findViewById(R.id.btnBackup).setEnabled(true);
            findViewById(R.id.btnRestore).setEnabled(true);
            progressBar.setVisibility(View.GONE);
            secondHintView.setVisibility(View.VISIBLE);
            // On success the hint shows the file path and becomes the share button handled by
            // onClick.
            if (success) {
                BackupActivity.this.secondHintView.setText(getString(R.string.message_backup_success, UriUtils.getFilePath(appContext, outputUri)));
                BackupActivity.this.secondHintView.setOnClickListener(BackupActivity.this);
            }else{
                BackupActivity.this.secondHintView.setText(R.string.message_backup_fail);
            }
            // Reopened on both outcomes because onPreExecute released it.
            MyApp.openDb();
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.btnBackup).setEnabled(false);
            findViewById(R.id.btnRestore).setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            secondHintView.setVisibility(View.VISIBLE);
            secondHintView.setText(getString(R.string.message_backup_doing));
            if (MyApp.db != null) {
                // Releases the shared database before its file is read; onPostExecute reopens it.
                MyApp.db.releaseDatabase();
            }
            File database = new File(databasePath);
            Log.d("AllMyLocations", "Backup DB size: "+ database.length() + "Bytes. ");
            // Integer division gives whole blocks, so a file under 4096 bytes gives a max of 0.
            int max = (int)(database.length()/4096);
            progressBar.setMax(max);
        }

        @Override
        public void onProgressUpdate(Integer[] values) {
            // values[0] is the block count passed to publishProgress.
            progressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }
    }

    /**
     * Decrypts inputUri into a temporary file, then renames that file over the database so a
     * failed decryption leaves the current file in place.
     */
    public class RestoreTask extends AsyncTask<Integer, Integer, String> {
        public InputStream input;
        public FileOutputStream output;
        public boolean success = false;

        @Override
        public String doInBackground(Integer[] integers) {
            File tmpFile = new File(BackupActivity.this.databasePath + ".tmp");
            try {
                input = getContentResolver().openInputStream(inputUri);
                output = new FileOutputStream(tmpFile);
                Cipher cipher = createCipher(BackupActivity.this, Cipher.DECRYPT_MODE);
                CipherInputStream cis = new CipherInputStream(input, cipher);
                byte[] buffer = new byte[4096];
                while (true) {
                    // A negative read means end of stream, which leads to the finishing branch.
                    int read = cis.read(buffer);
                    if (read >= 0) {
                        output.write(buffer, 0, read);
                        output.flush();
                    } else {
                        // Both streams are closed before the rename so the temporary file holds
                        // all decrypted bytes.
                        cis.close();
                        output.close();
                        if (!tmpFile.renameTo(new File(BackupActivity.this.databasePath))) {
                            // Turning a failed rename into an IOException sends it to the catch
                            // below, which deletes the temporary file and reports failure.
                            throw new IOException("Could not replace database file");
                        }
                        success = true;
                        Log.d("AllMyLocations", "Restore finished! ");
                        return "";
                    }
                }
            } catch (IOException e) {
                success = false;
                // Removes the partial temporary file; the original database file is not touched on
                // this path.
                tmpFile.delete();
                Log.e("AllMyLocations", "Exception-Restore:", e);
                MobclickAgent.onEvent(BackupActivity.this, "Exception-Restore");
                return "";
            }
            finally {
                // On success the streams are already closed; they are closed again here on every
                // path.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onPostExecute(String result) {
            findViewById(R.id.btnBackup).setEnabled(true);
            findViewById(R.id.btnRestore).setEnabled(true);
            progressBar.setVisibility(View.GONE);
            secondHintView.setVisibility(View.VISIBLE);
            if (success) {
                secondHintView.setText(R.string.message_restore_success);
                // Result code 17 tells the caller that the database was replaced.
                setResult(17);
                MyApp.openDb();
                // The user id is reloaded from the restored database.
                MyApp.userId = MyApp.db.getUuid();
                MyApp.initInstallTime();
            }else{
                secondHintView.setText(R.string.message_restore_fail);
                // The database is reopened even after a failure because onPreExecute released it;
                // the install time is only set up if it opened.
                MyApp.openDb();
                if (MyApp.isDbOpen()){
                    MyApp.initInstallTime();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.btnBackup).setEnabled(false);
            findViewById(R.id.btnRestore).setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // Indeterminate because this task never publishes progress.
            progressBar.setIndeterminate(true);
            secondHintView.setVisibility(View.VISIBLE);
            secondHintView.setText(getString(R.string.message_restoring));
            if (MyApp.db != null) {
                MyApp.db.releaseDatabase();
            }
        }

        @Override
        public void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
        }
    }
}
