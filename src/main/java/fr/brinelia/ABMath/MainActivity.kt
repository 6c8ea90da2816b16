/*
 * Runs the app's home screen, where one of up to four saved players is picked before play moves on
 * to other screens. onCreate loads remote config, reads the purchase state on a background task,
 * preloads sounds into a shared pool, counts the session and wires the buttons. onResume then
 * shows and positions the player buttons from saved names. Shared state lives in the companion
 * object, read and written by other screens: sound IDs, the chosen player, player names and the
 * purchase flag. setupButtons must run in onCreate before onResume, which uses the lateinit button
 * fields.
 */
package fr.brinelia.ABMath

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.securepreferences.SecurePreferences
import fr.brinelia.ABMath.model.Parameters
import fr.brinelia.ABMath.model.Platform
import java.io.IOException
import java.util.HashMap
import java.util.Locale

/**
 * One home screen instance owns the shared SoundPool: it builds it in onCreate and releases it in
 * onDestroy.
 */
class MainActivity : Activity() {

    private lateinit var player1Button: Button
    private lateinit var player2Button: Button
    private lateinit var player3Button: Button
    private lateinit var player4Button: Button
    private lateinit var facebookButton: Button
    /**
     * Banner shown only while the full version is not bought; onResume and InitTask.onPostExecute
     * both set its visibility.
     */
    private lateinit var bandeaufree: ImageView
    /**
     * Cover view made visible in onCreate and hidden once InitTask has read the purchase state.
     */
    private lateinit var fondCache: ImageView
    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * Chooses the screen that follows a player tap, from the session count, the remote walkthrough
     * switch, the locale and a saved counter.
     */
    private fun launchWalkthroughOrAccueilPerso() {
        val pref = this.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        val editor = pref.edit()
        val locale = Locale.getDefault().displayName
        val intent = Intent(this, PageViewActivity::class.java)
        val intentAccueilPerso = Intent(this, AccueilPerso::class.java)
        if(Parameters.walkthrough_enabled) {
            // onCreate has already counted the current session, so the first launch reads 1 here
            // and goes straight to AccueilPerso.
            if (pref.getInt("sessionscount", 0) <= 1) {
                startActivity(intentAccueilPerso)
            } else {
                // PageViewActivity opens only when the locale display name contains one of the
                // listed fragments and the counter is still 0. Example: on the second session with
                // a matching locale, the counter is 0, so the walkthrough opens; the counter then
                // becomes 1 and later taps open AccueilPerso.
                if (!locale.contains("fran") && !locale.contains("eutsc") && !locale.contains("espa") && !locale.contains("Kingdom") && !locale.contains("ngli") || pref.getInt("nbnewversion3_4", 0) != 0) {
                    startActivity(intentAccueilPerso)
                } else {
                    startActivity(intent)
                }
                // The counter grows on every tap in this branch, whichever screen was opened.
                editor.putInt("nbnewversion3_4", pref.getInt("nbnewversion3_4", 0) + 1)
                editor.apply()
            }
        } else {
            startActivity(intentAccueilPerso)
        }
    }

    // permet de précharger ttes les sonorités
    private fun buildSoundPool() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        soundPool = SoundPool.Builder()
            .setMaxStreams(30)
            .setAudioAttributes(audioAttributes)
            .build()
    }

    /**
     * Copies the currently active remote values into the global Parameters, then makes
     * more_content_in_lite sticky. Once the remote value has been true, it is saved in preferences
     * and forced back to true on later calls, even if the remote value turns false.
     */
    private fun updateRemoteParameters() {
        Parameters.welcomeMessage = mFirebaseRemoteConfig.getString(Parameters.WELCOME_MESSAGE_KEY)
        Parameters.walkthrough_enabled = mFirebaseRemoteConfig.getBoolean(Parameters.WALKTHROUGH_ENABLED_KEY)
        Parameters.graphic_variant_enabled = mFirebaseRemoteConfig.getBoolean(Parameters.GRAPHIC_VARIANT_ENABLED_KEY)
        Parameters.more_content_in_lite = mFirebaseRemoteConfig.getBoolean(Parameters.MORE_CONTENT_IN_LITE_KEY)
        Parameters.less_content_in_lite = mFirebaseRemoteConfig.getBoolean(Parameters.LESS_CONTENT_IN_LITE_KEY)
        Parameters.in_app_purchase_id = mFirebaseRemoteConfig.getString(Parameters.IN_APP_PURCHASE_ID_KEY)
        Parameters.helvetica_enabled = mFirebaseRemoteConfig.getBoolean(Parameters.HELVETICA_ENABLED_KEY)
        val pref = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        Log.w("Main", "got more content=" + Parameters.more_content_in_lite)
        if (Parameters.more_content_in_lite) {
            Log.w("Main", "on le sauve dans les prefs")
            val editor = pref.edit()
            editor.putBoolean(Parameters.MORE_CONTENT_IN_LITE_KEY, Parameters.more_content_in_lite)
            editor.apply()
        }
        // Runs on every call, so a stored true overrides whatever value was just read from remote
        // config.
        if (pref.getBoolean(Parameters.MORE_CONTENT_IN_LITE_KEY, false)) {
            Log.w("Main", "got alternate from prefs")
            Parameters.more_content_in_lite = true
        }
        // assign remote parameters that potentially modify analytics user properties
        AnalyticsHelper.updateUserProperties(this)
    }

    /**
     * The first call applies values that are already active, such as defaults or an earlier fetch,
     * so Parameters are filled at once; the second applies the fetched values when the network
     * round trip succeeds.
     */
    private fun fetchRemoteParameters() {
        this.updateRemoteParameters()
        // Bound to this activity, so the listener is dropped when the activity stops. On failure
        // the values applied by the first call stay in place.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                Log.d("Main", "remote fetch succeeded")
                this.updateRemoteParameters()
            } else {
                Log.e("Main", "fetch failed")
            }
        }
    }

    /**
     * Sound IDs stay 0 until their file is loaded. If one asset fails to open, the IOException
     * skips the remaining loads, soundLoaded becomes false, and IDs loaded before the failure are
     * kept.
     */
    private fun setupSound() {
        //sons
        volumeControlStream = AudioManager.STREAM_MUSIC
        buildSoundPool()
        try {
            val descriptor1 = assets.openFd("Glass.ogg")
            // use closes the descriptor after load has been called; SoundPool decodes the sound
            // asynchronously, so the ID can be played only once loading completes.
            soundID1 = descriptor1.use { soundPool.load(it, 1) }
            val descriptor3 = assets.openFd("Tink.wav")
            soundID3 = descriptor3.use { soundPool.load(it, 1) }
            val descriptor4 = assets.openFd("bulbhorn.ogg")
            soundID4 = descriptor4.use { soundPool.load(it, 1) }
            val descriptor6 = assets.openFd("magic-mobil-2.ogg")
            soundID6 = descriptor6.use { soundPool.load(it, 1) }
            val descriptor8 = assets.openFd("Tada.ogg")
            soundID8 = descriptor8.use { soundPool.load(it, 1) }
            val descriptor7 = assets.openFd("billard-1.wav")
            soundID7 = descriptor7.use { soundPool.load(it, 1) }
            val descriptor9 = assets.openFd("Carhorns.ogg")
            soundID9 = descriptor9.use { soundPool.load(it, 1) }
            val descriptor10 = assets.openFd("glass_b.ogg")
            soundID10 = descriptor10.use { soundPool.load(it, 1) }
            val descriptor11 = assets.openFd("sleigh_bells.ogg")
            soundID11 = descriptor11.use { soundPool.load(it, 1) }
            val descriptor12 = assets.openFd("click_start.wav")
            soundID12 = descriptor12.use { soundPool.load(it, 1) }
        } catch (e: IOException) {
            soundLoaded = false
        }
    }

    /**
     * Each player button sets exactly one of the four joueurNisplaying flags before leaving the
     * screen, so the next screens can tell which player is active.
     */
    private fun setupButtons() {
        player1Button = findViewById(R.id.player1)
        player1Button.setOnClickListener {
            joueur1isplaying = true
            joueur2isplaying = false
            joueur3isplaying = false
            joueur4isplaying = false
            Helper.playClickSound()
            launchWalkthroughOrAccueilPerso()
        }
        player2Button = findViewById(R.id.player2)
        player2Button.setOnClickListener {
            joueur1isplaying = false
            joueur2isplaying = true
            joueur3isplaying = false
            joueur4isplaying = false
            Helper.playClickSound()
            launchWalkthroughOrAccueilPerso()
        }
        player3Button = findViewById(R.id.player3)
        player3Button.setOnClickListener {
            joueur1isplaying = false
            joueur2isplaying = false
            joueur3isplaying = true
            joueur4isplaying = false
            Helper.playClickSound()
            launchWalkthroughOrAccueilPerso()
        }

        player4Button = findViewById(R.id.player4)
        player4Button.setOnClickListener {
            joueur1isplaying = false
            joueur2isplaying = false
            joueur3isplaying = false
            joueur4isplaying = true
            Helper.playClickSound()
            launchWalkthroughOrAccueilPerso()
        }

        facebookButton = findViewById(R.id.logofacebook)
        facebookButton.setOnClickListener {
            Helper.playClickSound()
            AnalyticsHelper.logEventAnalytics(applicationContext, "Facebook button pressed", null)
            FirebaseHelper.getShared().playerSetBoolean(true, "facebookpressed")
            val intentFacebook = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/example.games"))
            startActivity(intentFacebook)
        }

        // All four buttons start hidden; onResume shows only the players whose defined flag is
        // set.
        player1Button.visibility = View.INVISIBLE
        player2Button.visibility = View.INVISIBLE
        player3Button.visibility = View.INVISIBLE
        player4Button.visibility = View.INVISIBLE
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        hideSystemUI()

        fondCache = findViewById(R.id.fondcache)
        fondCache.visibility = View.VISIBLE

        //remote parameters
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Within an hour of the last successful fetch, fetchAndActivate uses cached values instead
        // of calling the server.
        val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // Called before InitTask and setupButtons, so the first updateRemoteParameters runs before
        // any button can be tapped.
        fetchRemoteParameters()

        //execute a background task on start
        InitTask().execute("Any parameters my download task needs here")

        //icone in_app version complete ou bandeaupub
        bandeaufree = findViewById(R.id.bandeaufree)

        //variables d'environnement
        screenwidth = Fonctions.getScreenWidth(this)
        screenheight = Fonctions.getScreenHeight(this)

        setupSound()
        setupButtons()

        val intentparams = Intent(this, OptionsActivity::class.java)
        findViewById<Button>(R.id.optionsButton).setOnClickListener {
            Helper.playClickSound()
            //Google Analytics Event
            val event_params = HashMap<String, String>()
            event_params["from"] = "main"
            AnalyticsHelper.logEventAnalytics(applicationContext, "options button pressed", event_params)
            startActivity(intentparams)
        }

        val intentHighscores = Intent(this, Highscores::class.java)
        findViewById<Button>(R.id.highscores).setOnClickListener {
            Helper.playClickSound()
            startActivity(intentHighscores)
        }

        val intentmemoflash = Intent(this, Memoflash::class.java)
        val memoflashButton = findViewById<Button>(R.id.memoflashbutton)
        // The MemoFlash button is hidden on both Amazon platforms here and on Google below, so it
        // stays visible only on other platforms.
        if (BuildConfig.platform == Platform.amazon || BuildConfig.platform == Platform.amazonFreetime) { memoflashButton.visibility = View.INVISIBLE }
        memoflashButton.setOnClickListener {
            Helper.playClickSound()
            AnalyticsHelper.logEventAnalytics(applicationContext, "MemoFlash button", null)
            FirebaseHelper.getShared().playerSetBoolean(true, "memoflashpressed")
            startActivity(intentmemoflash)
        }
        val tapmath = findViewById<Button>(R.id.tapmathbutton)
        tapmath.setOnClickListener {
            Helper.playClickSound()
            AnalyticsHelper.logEventAnalytics(applicationContext, "Tap Math button", null)
            FirebaseHelper.getShared().playerSetBoolean(true, "tapmathpressed")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(Parameters.linkToTapMath)
            startActivity(intent)
        }
        // Tap Math and Facebook are hidden here regardless of platform, even though their click
        // handlers are wired.
        tapmath.visibility = View.INVISIBLE
        facebookButton.visibility = View.INVISIBLE

        if (BuildConfig.platform == Platform.google) {
            tapmath.visibility = View.INVISIBLE
            memoflashButton.visibility = View.INVISIBLE
        }

        val pref = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        val editor = pref.edit()
        // The session count is incremented on every creation of this activity, so a rotation that
        // recreates it also adds one.
        editor.putInt("sessionscount", pref.getInt("sessionscount", 0) + 1)
        editor.apply()

        // onResume needs these flags loaded before it decides which player buttons to show.
        joueur1defined = pref.getBoolean("joueur1defined", false)
        joueur2defined = pref.getBoolean("joueur2defined", false)
        joueur3defined = pref.getBoolean("joueur3defined", false)
        joueur4defined = pref.getBoolean("joueur4defined", false)

        // The player entry is created before the session counter is incremented on it.
        FirebaseHelper.getShared().createFirebasePlayerEntry(applicationContext)
        // incrémente session counters
        FirebaseHelper.getShared().playerIncrementKey(this, "sessions")

        AnalyticsHelper.updateUserProperties(this)
    }

    /**
     * Reapplies the full-screen flags whenever the window regains focus, because they can be
     * cleared while focus is elsewhere.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Hides the status and navigation bars. Sticky immersive mode lets a swipe reveal them briefly
     * without leaving full screen.
     */
    private fun hideSystemUI() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onResume() {
        super.onResume()
        val pref = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
        val editor = pref.edit()
        player1Button.visibility = View.INVISIBLE
        player2Button.visibility = View.INVISIBLE
        player3Button.visibility = View.INVISIBLE
        player4Button.visibility = View.INVISIBLE
        // When no player exists yet, player 1 is created with the default name and saved, so the
        // screen always shows at least one button.
        if (!joueur1defined && !joueur2defined && !joueur3defined && !joueur4defined) {
            joueur1defined = true
            joueur1name = this.getString(R.string.player1)
            editor.putString("joueur1name", joueur1name)
            editor.putBoolean("joueur1defined", true)
            editor.apply()
        }
        if (joueur1defined) {
            player1Button.visibility = View.VISIBLE
            // apply updates the in-memory preferences at once, so this read sees the name written
            // just above. An unset name gives an empty label.
            joueur1name = pref.getString("joueur1name", "")
            player1Button.text = joueur1name
        }
        if (joueur2defined) {
            player2Button.visibility = View.VISIBLE
            joueur2name = pref.getString("joueur2name", "")
            player2Button.text = joueur2name
        }
        if (joueur3defined) {
            player3Button.visibility = View.VISIBLE
            joueur3name = pref.getString("joueur3name", "")
            player3Button.text = joueur3name
        }
        if (joueur4defined) {
            player4Button.visibility = View.VISIBLE
            joueur4name = pref.getString("joueur4name", "")
            player4Button.text = joueur4name
        }

        // Parameters.fullVersionBought may still be false here if InitTask has not finished.
        if (!Parameters.fullVersionBought) {
            bandeaufree.visibility = View.VISIBLE
        }
        else {
            bandeaufree.visibility = View.INVISIBLE
        }

        // Every button reuses the size from player 1's layout. Example: screenwidth 1080 and width
        // 600 give margeleft 240.
        val params = player1Button.layoutParams as RelativeLayout.LayoutParams
        val largeurbouton = params.width
        val hauteurbouton = params.height
        val margeleft = (screenwidth - largeurbouton) / 2
        var margetop = screenheight / 5
        // The spacing is taken from the first top margin, before margetop may change. Example:
        // screenheight 1000 gives margetop 200 and spacing 160, placing buttons at 200, 360, 520
        // and 680. With only players 1 and 2, margetop becomes 333 and the buttons sit at 333 and
        // 493.
        val espaceentrebouton = (screenheight - margetop) / 5
        if (!joueur3defined && !joueur4defined) margetop = screenheight / 3
        params.width = largeurbouton
        params.height = hauteurbouton
        params.setMargins(margeleft, margetop, 0, 0)
        player1Button.layoutParams = params
        val params2 = player2Button.layoutParams as RelativeLayout.LayoutParams
        params2.width = largeurbouton
        params2.height = hauteurbouton
        params2.setMargins(margeleft, margetop + espaceentrebouton, 0, 0)
        player2Button.layoutParams = params2
        val params3 = player3Button.layoutParams as RelativeLayout.LayoutParams
        params3.width = largeurbouton
        params3.height = hauteurbouton
        params3.setMargins(margeleft, margetop + espaceentrebouton * 2, 0, 0)
        player3Button.layoutParams = params3
        val params4 = player4Button.layoutParams as RelativeLayout.LayoutParams
        params4.width = largeurbouton
        params4.height = hauteurbouton
        params4.setMargins(margeleft, margetop + espaceentrebouton * 3, 0, 0)
        player4Button.layoutParams = params4
        // Read again on every resume, so a sound setting changed on another screen takes effect on
        // return.
        SOUNDOFF = pref.getBoolean("SOUNDOFF", false)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The next home screen, as after a rotation, builds its own pool.
        soundPool.release()
    }

    /*
 *whatever's in doInBackground gets done in its own thread
 * onPostExecute() gets used when this is done
 */
    private inner class InitTask : AsyncTask<String, Void, Boolean>() {
        /**
         * SecurePreferences is created off the main thread, then the saved purchase flag is copied
         * into Parameters for every screen to read.
         */
        override fun doInBackground(vararg args: String): Boolean? {
            securePrefs = SecurePreferences(applicationContext)
            Parameters.fullVersionBought = securePrefs.getBoolean("fullversionbought", false)
            // Only a bought full version is written to the Firebase player record; false is never
            // written from here.
            if (Parameters.fullVersionBought) FirebaseHelper.getShared().playerSetBoolean(true, "fullversionbought")
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            // Runs on the main thread after doInBackground, so touching views is allowed.
            fondCache.visibility = View.INVISIBLE
            // onResume may have run before the purchase state was read.
            if (Parameters.fullVersionBought) bandeaufree.visibility = View.INVISIBLE
        }
    }

    /**
     * Process-wide state shared with the other screens. It lives as long as the process, not this
     * activity, so values survive rotations and screen changes.
     */
    companion object {
        var SOUNDOFF = false
        /**
         * Not read or written anywhere in this activity.
         */
        var GAMEPLAYED = 0
        /**
         * Filled in onCreate and used in onResume to centre and space the player buttons.
         */
        var screenwidth = 0
        var screenheight = 0

        //gestion des soundpools et sons
        lateinit var soundPool: SoundPool
        var soundID1 = 0
        var soundID3 = 0
        var soundID4 = 0
        var soundID6 = 0
        var soundID7 = 0
        var soundID8 = 0
        var soundID9 = 0
        var soundID10 = 0
        var soundID11 = 0
        var soundID12 = 0
        /**
         * Starts true and is set to false only when an asset fails to open in setupSound.
         */
        var soundLoaded = true

        var joueur1isplaying = false
        var joueur2isplaying = false
        var joueur3isplaying = false
        var joueur4isplaying = false

        //info hallOfFame
        var joueur1name: String? = null
        var joueur2name: String? = null
        var joueur3name: String? = null
        var joueur4name: String? = null
        /**
         * Loaded from preferences in onCreate; onResume may set joueur1defined when no player
         * exists yet.
         */
        var joueur1defined = false
        var joueur2defined = false
        var joueur3defined = false
        var joueur4defined = false

        //preferences
        lateinit var securePrefs: SharedPreferences
    }
}
