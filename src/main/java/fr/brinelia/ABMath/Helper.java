/*
 * Static helpers shared across the app: a GMT timestamp, recursive deletion, analytics and
 * Firebase parameters, statistics over saved games, screen and language detection, a click sound,
 * and image download and lookup. The game statistics open a DBAdapter, walk every row from
 * getGames(true), parse the text columns as integers, and close cursor and database. Images go
 * from getFileFromURLAndSave through downloadFile and getHttpConnection into the app's external
 * files directory. Each is named after the URL's last path segment, and getImage reads it back
 * from there. Several methods read MainActivity's player flags; when more than one is set, the
 * highest-numbered player wins.
 */
package fr.brinelia.ABMath;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import fr.brinelia.ABMath.model.Parameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Helper {
	String TAG = "Helper";

    /**
     * Always GMT whatever the device zone, in the fixed-width form yyyy-MM-dd HH:mm:ss, so sorting
     * these strings as text also sorts them by time.
     */
    static String getDateTime() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);

        return df.format(c.getTime());
    }
    /**
     * Children are deleted depth first and their results ignored; the return value is only the
     * deletion of path itself, which fails if a child remained. A missing path gives false. When
     * listFiles returns null, as for a plain file, it returns true and path is not deleted.
     */
    static boolean deleteDirectory(File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            if(files==null) {
                return true;
            }
            for(File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Needs FirebaseHelper set up, since the property is also stored as a true flag on the
     * player's Firebase node.
     */
    static void setPropertyForUserInAnalytics(final Context context, final String property) {

        AnalyticsHelper.logEventAnalytics(context, property, null);
        FirebaseHelper.getShared().playerSetBoolean(true, property);
    }
    static Bundle getFirebaseParams(Context context) {
        Bundle params = new Bundle();
        params.putString("system", BuildConfig.platform.rawValue());
        // Stays 1 when no flag is set.
        int joueurplaying = 1;
        if(MainActivity.Companion.getJoueur1isplaying()) joueurplaying = 1;
        if(MainActivity.Companion.getJoueur2isplaying()) joueurplaying = 2;
        if(MainActivity.Companion.getJoueur3isplaying()) joueurplaying = 3;
        if(MainActivity.Companion.getJoueur4isplaying()) joueurplaying = 4;
        params.putInt("joueurPlaying", joueurplaying);
        return params;
    }
    /**
     * Averages use integer division over every player's games: scores 45, 60 and 70 give 175 / 3 =
     * 58, reported as bracket 58 / 20 = 2. Each stored score and star count must parse as an int,
     * else Integer.parseInt throws. The event name and the Firebase key carry the game count from
     * preferences, e.g. "Report at game 10".
     */
    static void generatereport(Context context) {
        int moyenneScore;
        int moyenneEtoiles;
        int scoretotal = 0;
        int etoilestotal = 0;

        DBAdapter db = new DBAdapter(context);
        db.open();
        Cursor c = db.getGames(true);
        Map<String, String> params = Helper.getFlurryParams(context);

        if (c.moveToFirst()) {
            do {
                scoretotal = scoretotal + Integer.parseInt(c.getString(c.getColumnIndex(DBAdapter.KEY_SCORE)));
                etoilestotal = etoilestotal + Integer.parseInt(c.getString(c.getColumnIndex(DBAdapter.KEY_NBETOILES)));
            } while (c.moveToNext());
        }
        // An empty table keeps both averages at 0 instead of dividing by zero.
        if (c.getCount() != 0) {
            moyenneScore = scoretotal / c.getCount();
            moyenneEtoiles = etoilestotal / c.getCount();
        } else {
            moyenneScore = 0;
            moyenneEtoiles = 0;
        }

        c.close();
        db.close();
        params.put("Tranche de score moyen", "" + moyenneScore / 20);
        params.put("Nb moyen étoiles" ,""+ moyenneEtoiles);

        SharedPreferences sharedPref = context.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
        AnalyticsHelper.logEventAnalytics(context,"Report at game "+sharedPref.getInt("gamecount", 0), params);
        FirebaseHelper.getShared().playerSetBoolean(true, "reportAtGame"+sharedPref.getInt("gamecount", 0));
    }
    /**
     * Only the NORMAL size bucket counts; SMALL screens give false as well.
     */
    static boolean isSmartphone(Context context) {
        int size = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return size == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * Builds a new map on each call, so callers such as generatereport may add their own keys.
     * joueurplaying is absent when no player flag is set.
     */
    public static Map<String, String> getFlurryParams(Context context) {
        Map<String, String> params = new HashMap<>();
        SharedPreferences sharedPref = context.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);

        String language = Locale.getDefault().getDisplayName();

        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            params.put("screenSize", "Large screen");
        }
        else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            params.put("screenSize", "Normal screen");
        }
        else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            params.put("screenSize", "Small screen");
        } else if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            params.put("screenSize", "Xlarge screen");
        } else {
            params.put("screenSize", "Undefined screen");
        }


        params.put("system", BuildConfig.platform.rawValue());
        params.put("Distributor", Parameters.distributor);

        if (MainActivity.Companion.getJoueur1isplaying()) {
            params.put("joueurplaying", "joueur 1");
        }
        if (MainActivity.Companion.getJoueur2isplaying()) {
            params.put("joueurplaying", "joueur 2");
        }
        if (MainActivity.Companion.getJoueur3isplaying()) {
            params.put("joueurplaying", "joueur 3");
        }
        if (MainActivity.Companion.getJoueur4isplaying()) {
            params.put("joueurplaying", "joueur 4");
        }
        return params;
    }
	/**
	 * This method checks the Internet connection status.
	 * @return true if internet connectivity exists, false otherwise
	 */
	static boolean isConnectionAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting also yields true, so data may not flow yet.
		if(netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	/**
	 * Retrieves a string value of screen size
	 *
	 * @return String screen category name
	 */
	static String getScreenCategory(Context context) {
		// These lowercase names go to Firebase as "screen"; getFlurryParams labels the same
		// buckets differently, as "Large screen" and so on.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE: {
				return "large";
			}
			case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
				return "normal";
			}
			case Configuration.SCREENLAYOUT_SIZE_SMALL: {
				return "small";
			}
			case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
				return "xlarge";
			}
			default: return "undefined";
		}
	}

    //Gestion du son pour les boutons sans animation
    public static void playClickSound() {
        // Plays only when sound is on and the pool has finished loading. It plays at half volume
        // on both channels, priority 0, no loop and normal rate.
        if(!MainActivity.Companion.getSOUNDOFF() && MainActivity.Companion.getSoundLoaded()) {
            MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID12(),  0.5f, 0.5f, 0, 0, 1f);
        }

    }

	static Drawable customGetDrawable(Context context, int id) {
		return context.getResources().getDrawable(id, context.getTheme());
	}

	static String getMobileId(Context context) {
		// Prefixing "" turns a null ANDROID_ID into the text "null"; this id names the device's
		// Firebase node.
		return "" + Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static void logDebug(String TAG, String message) {
	}

	static void logWarning(String TAG, String message) {
	}

	public static void logError(String TAG, String message) {
		String reformattedmessage = "debug: " + message;
			Log.e(TAG, reformattedmessage);

	}
    /**
     * Matches pieces of the locale's display name, written in that language, and later checks
     * override earlier ones. "español (España)" gives "es", and anything unmatched stays "en".
     * Japanese yields "jp".
     */
    static String getUserLanguage(Context context) {
        String displayName = context.getResources().getConfiguration().locale.getDisplayName();
        String language;

        if(displayName.contains(("fran"))) {
            language = "fr";
        } else {
            language = "en";
        }

        if (displayName.contains("eutsch")) {
            language = "de";
        }

        if (displayName.contains("espa")) {
            language = "es";
        }
        if (displayName.contains("Kingdom")) {
            language = "en";
        }
        if (displayName.contains("ita")) {
            language = "it";
        }
        if (displayName.contains("portu")) {
            language = "pt";
        }
        if (displayName.contains("中国")) {
            language = "zh";
        }
        if (displayName.contains("한국어")) {
            language = "ko";
        }
        if (displayName.contains("日本語")) {
            language = "jp";
        }
        return language;
    }
    /**
     * Returns the highest score among games of the given type for all players. With no such game,
     * or only scores at or below 0, the result is 0. The type column must parse as an int.
     */
    static int getHighScore(Context context, int typeExercice) {
        int currentHighScore = 0;

        DBAdapter db = new DBAdapter(context);
        db.open();
        Cursor c = db.getGames(true);
        if (c.moveToFirst()) {
            do {
                if(Integer.parseInt(c.getString(c.getColumnIndex(DBAdapter.KEY_TYPEEXERCICE))) == typeExercice) {
                    int score = Integer.parseInt(c.getString(c.getColumnIndex(DBAdapter.KEY_SCORE)));
                    if(score>currentHighScore) {
                        currentHighScore = score;
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return currentHighScore;

    }

    /**
     * Reads from the same place downloadFile writes; BitmapFactory returns null when the file is
     * missing or cannot be decoded.
     */
    static Bitmap getImage(Context context, String filename) {
        return BitmapFactory.decodeFile(context.getExternalFilesDir(null)+"/"+filename);
    }


    /**
     * Network I/O runs on the calling thread, and a file already on disk is not fetched again. The
     * result is false only when the external directory is unavailable. A failed download still
     * returns true and is retried on the next call, since downloadFile keeps no file then.
     */
    static boolean getFileFromURLAndSave(Context context, String url) {
        File dir = context.getExternalFilesDir(null);
        if(dir != null) {
            String dirpath = ""+dir.getAbsolutePath();
            String filename = Fonctions.filenameFromUrl(url);

            File file = new File(dirpath + "/" + filename);
            if (!file.exists()) {
                downloadFile(context, url);
                Log.d("Helper", "saved on disk="+filename);
            }
        } else {
            AnalyticsHelper.logEventAnalytics(context, "External dir error", null);
            return false;
        }
        return true;
    }

    /**
     * Method to download a file from a given file url.
     */
    private static boolean downloadFile(Context context, String file_url) {
            // Returns true only when a stream was opened and fully copied. Otherwise no file is
            // kept, so that a later call downloads it again.
            InputStream inputStream = null;
            OutputStream output = null;
            File saved = null;
            try {
                inputStream = getHttpConnection(file_url);
                byte[] buffer = new byte[4096];
                int bufferLength = 0;
                File dir = context.getExternalFilesDir(null);
                if(dir != null) {
                    String dirpath = ""+dir.getAbsolutePath();

                    File file = new File(dirpath);

                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //save image to local storage
                    String filename = Fonctions.filenameFromUrl(file_url);

                    saved = new File(dirpath + "/" + filename);
                    // The file is created before the stream is checked, which is why the
                    // null-stream branch deletes it.
                    output = new FileOutputStream(saved);

                    // writing buffered contents to the file
                    if(inputStream != null) {
                        // Copies in 4096-byte chunks until read returns -1 at end of stream.
                        while ((bufferLength = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, bufferLength);
                        }
                    } else {
                        Log.e("helper", "downloadfile not found for url="+file_url);
                    }

                    // close the output stream when complete
                    output.close();
                    if (inputStream != null) {
                        inputStream.close();
                    } else {
                        Log.d("download","le stream est nul");
                        saved.delete();
                        return false;
                    }
                    return true;
                } else {
                    AnalyticsHelper.logEventAnalytics(context, "External dir error", null);
                }
            } catch (IOException e) {
                // Both streams are closed quietly and the partly written file is removed, so the
                // next call starts again.
                Fonctions.logError("Helper", "error to get file at url="+file_url);
                e.printStackTrace();
                try {
                    if (output != null) output.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                if (saved != null) saved.delete();
            }
        return false;
    }
    /*
     * Get the InputStream from a given URL for downloading
     */
    static InputStream getHttpConnection(String urlString)
            throws IOException {

        // Returns a stream only for HTTP 200. Any other status, a non-HTTP URL (the cast fails) or
        // an exception during connect gives null. A malformed URL or a failing openConnection
        // throws IOException to the caller, who must close any returned stream.
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();

        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return stream;
    }

    /**
     * Like getUserLanguage, but reads Locale.getDefault() and knows only French, German and
     * Spanish, with English as the fallback.
     */
    static String getLanguage() {
        String displayName = Locale.getDefault().getDisplayName();
        String language;

        if(displayName.contains(("fran"))) {
            language = "fr";
        } else {
            language = "en";
        }

        if (displayName.contains("eutsc")) {
            language = "de";
        }

        if (displayName.contains("espa")) {
            language = "es";
        }
        return language;
    }
}
