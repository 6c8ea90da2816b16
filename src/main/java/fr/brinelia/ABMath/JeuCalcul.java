/*
 * Runs a timed mental-arithmetic quiz screen in which the player types answers digit by digit on a
 * ten-key pad. initializeQuestion draws an operation and two numbers from the enabled options,
 * each digit tap appends to the answer, and testeResultat scores it and schedules the next
 * question through mHandler. A separate one-second tick on mHandlermytimer counts down from 80
 * and, at zero, locks input, saves results, updates per-difficulty high scores and shows the
 * game-over panel. Settings such as enabled operations, tables, difficulty and training mode are
 * read from shared state on AccueilPerso.Companion, and sounds and player slots come from
 * MainActivity.Companion. In training mode there is no clock, so results are saved only when the
 * player leaves with the back button.
 */
package fr.brinelia.ABMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.brinelia.ABMath.model.Parameters;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class JeuCalcul extends Activity {
    /**
     * True while the pause dialog is open and for good after the countdown reaches zero; onResume
     * checks it so that neither case restarts the one-second tick.
     */
    boolean enpause = false;
    int nbbonnesreponses;
    int nbmauvaisesreponses;
    /**
     * Operation index used both to pick the symbol and to index bornedifficulte: 0 is addition, 1
     * subtraction, 2 multiplication, 3 division.
     */
    int operande;
    int nbA;
    int nbB;
    /**
     * Expected answer to the current question; for division it is the quotient, not the shown
     * first number.
     */
    int resultat;
    /**
     * Decimal text of resultat; typed digits are compared against it as a string, so a prefix
     * match means the answer is still being typed.
     */
    String resultatString;
    /**
     * Result of the previous draw, used to avoid asking for the same answer twice in a row. As an
     * int field it starts at 0.
     */
    int resultatprecedent;
    int score;
    /**
     * Run of consecutive correct answers in timed mode; each run of five earns a star and resets
     * it to 0.
     */
    int alasuite;
    /**
     * Stars earned this game. It can pass 5 in play, but only five star views exist and savescores
     * caps the stored value at 5.
     */
    int nbetoiles;
    /**
     * Seconds left in the timed game, set to 80 in onCreate and decremented once per tick in
     * myTimerAction.
     */
    int secondstofinish;
    // timer

    long timedebut;
    /**
     * timedebut is the time of the last answer, 100 ms later for a right one and 1000 ms later
     * for a wrong one. timefin is the time of the current key tap. Keys are locked until 1000 ms
     * have passed between them.
     */
    long timefin;

    private Button bbutton0;
    private Button bbutton1;
    private Button bbutton2;
    private Button bbutton3;
    private Button bbutton4;
    private Button bbutton5;
    private Button bbutton6;
    private Button bbutton7;
    private Button bbutton8;
    private Button bbutton9;
    private TextView tvoperandeLabel;
    private TextView tvnbALabel;
    private TextView tvnbBLabel;
    private TextView tvbonnereponseLabel;
    TextView tvleegalLabel;
    private TextView tvreponseLabel;
    private ImageView ismilygoodImageView;
    private ImageView ismilybadImageView;
    private ImageView iimagebarre;
    private TextView messagefinal;
    private TextView nbbonnesfinal;
    private TextView nbmauvaisesfinal;
    private Button okfinal;
    private RelativeLayout blockGameOver;
    private RelativeLayout blockGameTuto;

    private Button bclockbutton;
    private Button backButton;
    private TextView thorloge;
    private TextView tscoreLabel;
    private Button bpausebutton;
    private TextView tvnbbonnesreponsesLabel;
    private TextView tvnbmauvaisesreponsesLabel;

    private ImageView star1view;
    private ImageView star2view;
    private ImageView star3view;
    private ImageView star4view;
    private ImageView star5view;
    /**
     * Number ranges indexed as [difficulty 0 to 3][operation 0 to 3][0 = low bound, 1 = high
     * bound]. For example, level 2 multiplication draws both factors from 3 to 15. For division
     * both the quotient and the divisor come from the row, so the lowest level draws each from 1
     * to 3 and the divisor is never 0.
     */
    int[][][] bornedifficulte = {
            {{0, 5}, {0, 5}, {1, 4}, {1, 3}},
            {{2, 12}, {2, 12}, {2, 8}, {2, 8}},
            {{5, 30}, {5, 30}, {3, 15}, {3, 12}},
            {{40, 90}, {40, 90}, {6, 20}, {4, 20}}
    };
    /**
     * Bit mask of the game's settings built in onCreate, stored with each saved game and sent with
     * analytics.
     */
    int codeoperations;
    String TAG = "Jeucalcul";

    /**
     * Records that a rating prompt was shown, in analytics and as a player counter, before handing
     * off to the rating flow.
     */
    private void askforrating() {
        Log.d(TAG, "ask for rating");
        AnalyticsHelper.logEventAnalytics(this, "rating asked", Helper.getFlurryParams(this));
        FirebaseHelper.getShared().playerIncrementKey(this, "ratingAsked");
        AnalyticsHelper.modernAskForRating(this);
    }

    /**
     * Prepares one question: hides the feedback images, picks an enabled operation, draws operands
     * until the answer differs from the last one, applies fonts and clears the typed answer. It
     * runs once from onCreate, then from mUpdateTimeTask after every answer.
     */
    void initializeQuestion() {
        ismilygoodImageView.setVisibility(View.INVISIBLE);
        ismilybadImageView.setVisibility(View.INVISIBLE);
        iimagebarre.setVisibility(View.INVISIBLE);

        // Redraws the operation until it lands on one enabled in getAvecoperande. At least one of
        // the four entries must be true, or this loop never exits.
        boolean nonutilise = true;
        while (nonutilise) {
            operande = Fonctions.aleatoireint(0, 3);
            if (AccueilPerso.Companion.getAvecoperande()[operande]) nonutilise = false;
        }

        nonutilise = true;
        // Each pass draws a full question for the chosen operation; the loop repeats only while
        // the new result equals resultatprecedent.
        while (nonutilise) {
            // init des operations.
            if (operande == 0) {
                // The difficulty level indexes bornedifficulte directly, so it must be 0 to 3.
                tvoperandeLabel.setText("+");
                nbA = Fonctions.aleatoireint(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                nbB = Fonctions.aleatoireint(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                resultat = nbA + nbB;
            }
            if (operande == 1) {
                nbA = Fonctions.aleatoireint(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                nbB = Fonctions.aleatoireint(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                // Swapping so that nbA is the larger value keeps the difference at zero or above;
                // for draws 3 and 8 the question becomes 8 - 3 = 5.
                if (nbA < nbB) {
                    int temp = nbA;
                    nbA = nbB;
                    nbB = temp;
                }
                tvoperandeLabel.setText("-");
                resultat = nbA - nbB;
            }
            if (operande == 2) {
                // Index 0 of getTablemode switches between free multiplication from the difficulty
                // ranges and practice of the chosen times tables.
                if (!AccueilPerso.Companion.getTablemode()[0]) {
                    nbA = Fonctions.aleatoireint(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                    nbB = Fonctions.aleatoireint(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                    tvoperandeLabel.setText("x");
                    resultat = nbA * nbB;
                } else {
                    // Draws a table number from 2 to 12 until one is enabled in getTablemode, so
                    // at least one of entries 2 to 12 must be true when table mode is on.
                    boolean nonutilise2 = true;
                    while (nonutilise2) {
                        nbA = Fonctions.aleatoireint(2, 12);
                        if (AccueilPerso.Companion.getTablemode()[nbA]) nonutilise2 = false;
                    }
                    // Tables 11 and 12 take a multiplier up to the table number itself, and the
                    // others up to 10; for table 12 the multiplier is drawn from 1 to 12.
                    if (nbA > 10) {
                        nbB = Fonctions.aleatoireint(1, nbA);
                    } else {
                        nbB = Fonctions.aleatoireint(1, 10);
                    }
                    tvoperandeLabel.setText("x");
                    resultat = nbA * nbB;
                    // The product is already stored, so a random swap only moves the table number
                    // to either side of the sign without changing the answer.
                    int sens = Fonctions.aleatoireint(0, 1);
                    if (sens == 0) {
                        int temp = nbB;
                        nbB = nbA;
                        nbA = temp;
                    }
                }
            }
            // Division is built backwards from a product so that it always divides exactly: with
            // draws 4 and 3 the screen shows 12 / 3 and the expected answer is 4.
            if (operande == 3) {
                nbA = Fonctions.aleatoireint(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                nbB = Fonctions.aleatoireint(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                tvoperandeLabel.setText("/");
                resultat = nbA;
                nbA = nbA * nbB;

            }
            // Because resultatprecedent starts at 0, the first question can never have 0 as its
            // answer; at level 0, for example, an addition of 0 + 0 is redrawn.
            if (resultat != resultatprecedent) nonutilise = false;
            // Set on every pass, accepted or not, so the next question is compared with the last
            // value drawn here.
            resultatprecedent = resultat;

        }
        // Clears the correct answer that testeResultat displays after a wrong reply.
        tvbonnereponseLabel.setText("");
        iimagebarre.setVisibility(View.INVISIBLE);
        Typeface custom_font = null;
        // When Helvetica is enabled it is applied to every label here, but the six question labels
        // are set again just below, so only the counters, score and game-over texts keep it.
        if (Parameters.helvetica_enabled) {
            custom_font = Typeface.createFromAsset(getAssets(), "fonts/Helvetica-Bold.otf");
            tvnbALabel.setTypeface(custom_font);
            tvnbBLabel.setTypeface(custom_font);
            tvbonnereponseLabel.setTypeface(custom_font);
            tvleegalLabel.setTypeface(custom_font);
            tvoperandeLabel.setTypeface(custom_font);
            tvreponseLabel.setTypeface(custom_font);
            tvnbbonnesreponsesLabel.setTypeface(custom_font);
            tvnbmauvaisesreponsesLabel.setTypeface(custom_font);
            messagefinal.setTypeface(custom_font);
            nbbonnesfinal.setTypeface(custom_font);
            nbmauvaisesfinal.setTypeface(custom_font);
            tscoreLabel.setTypeface(custom_font);
        }

        // The question labels always end up in this font, whatever the Helvetica setting.
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/BorisBlackBloxx.ttf");
        tvnbALabel.setTypeface(custom_font);
        tvnbBLabel.setTypeface(custom_font);
        tvbonnereponseLabel.setTypeface(custom_font);
        tvleegalLabel.setTypeface(custom_font);
        tvoperandeLabel.setTypeface(custom_font);
        tvreponseLabel.setTypeface(custom_font);

        // Locale.ENGLISH keeps plain ASCII digits whatever the device language, matching the
        // digits the keypad appends.
        tvnbALabel.setText(String.format(Locale.ENGLISH, "%d", nbA));
        tvnbBLabel.setText(String.format(Locale.ENGLISH, "%d", nbB));
        // Refreshed together with resultat so that testeResultat compares against the current
        // question.
        resultatString = "" + resultat;
        // Empty typed text starts the next digit-by-digit entry.
        tvreponseLabel.setText("");

    }

    /**
     * Checks the typed digits after each key press. If they equal the answer, the reply counts as
     * correct; if they are still a prefix of it, nothing happens and the player keeps typing;
     * otherwise the reply counts as wrong. For answer 12, typing 1 waits, 12 is correct and 13 is
     * wrong at once.
     */
    void testeResultat() {
        // The scale animation is reset before it is reused on a star, so a star earned in a later
        // run plays from the start.
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.scaleanimation);
        Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        // Never called with empty text, since each key appends a digit before calling here.
        if (resultatString.startsWith(tvreponseLabel.getText().toString())) {
            if (resultatString.equals(tvreponseLabel.getText().toString())) {
                ismilygoodImageView.startAnimation(zoomin);
                ismilygoodImageView.setVisibility(View.VISIBLE);
                // In training mode the streak never grows, so no stars are earned there, while
                // wrong answers still reset it.
                if (!AccueilPerso.Companion.getTrainingmode()) alasuite++;
                nbbonnesreponses++;
                tvnbbonnesreponsesLabel.setText(String.format(Locale.ENGLISH, "%02d", nbbonnesreponses));

                // Multiplication and division are worth 14 points and addition and subtraction 10,
                // so twelve correct multiplications give 168.
                if (operande > 1) {
                    score = score + 14;
                } else {
                    score = score + 10;
                }
                tscoreLabel.setText(String.format(Locale.ENGLISH, "%02d", score));
                // The SoundPool play arguments are left and right volume 0.5, priority 0, no loop
                // and normal playback rate; the same pattern is used for every sound in this
                // screen.
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID1(), 0.5f, 0.5f, 0, 0, 1);
                // Stars are numbered by nbetoiles, so the second completed run of five reveals
                // star2view.
                if (alasuite == 5) { //on a deja 4 et ça vient d'etre incremente donc on fait egal 5
                    alasuite = 0;
                    // Only counts 1 to 5 match a star view below; a sixth run of five raises the
                    // count without any visible change.
                    nbetoiles++;
                    if (nbetoiles == 1) {
                        if (!MainActivity.Companion.getSOUNDOFF())
                            MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1);
                        star1view.setVisibility(View.VISIBLE);
                        scale.reset();
                        star1view.startAnimation(scale);
                    }
                    if (nbetoiles == 2) {
                        if (!MainActivity.Companion.getSOUNDOFF())
                            MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1);
                        star2view.setVisibility(View.VISIBLE);
                        scale.reset();
                        star2view.startAnimation(scale);
                    }
                    if (nbetoiles == 3) {
                        if (!MainActivity.Companion.getSOUNDOFF())
                            MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1);
                        star3view.setVisibility(View.VISIBLE);
                        scale.reset();
                        star3view.startAnimation(scale);
                    }
                    if (nbetoiles == 4) {
                        if (!MainActivity.Companion.getSOUNDOFF())
                            MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1);
                        star4view.setVisibility(View.VISIBLE);
                        scale.reset();
                        star4view.startAnimation(scale);
                    }
                    if (nbetoiles == 5) {
                        if (!MainActivity.Companion.getSOUNDOFF())
                            MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1);
                        star5view.setVisibility(View.VISIBLE);
                        scale.reset();
                        star5view.startAnimation(scale);
                    }

                }
                //pour les tables c'est à la fin du jeu que l'on enregistre.
                //compteur anti-cricket =0
                timedebut = System.currentTimeMillis() + 100;
                // The next question comes 1100 ms after a correct answer, as the key lock ends.
                mHandler.postDelayed(mUpdateTimeTask, 1100);
            }
        } else { //dans ce cas la reponse est fausse
            // A wrong answer plays a different sound and shows the red bar with the correct
            // result, both cleared when initializeQuestion runs.
            if (!MainActivity.Companion.getSOUNDOFF())
                MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID4(), 0.5f, 0.5f, 0, 0, 1);

            iimagebarre.setVisibility(View.VISIBLE);
            ismilybadImageView.startAnimation(zoomin);
            ismilybadImageView.setVisibility(View.VISIBLE);
            // Shows the expected answer so the player can see it during the two-second pause.
            tvbonnereponseLabel.setText(resultatString);
            nbmauvaisesreponses++;
            tvnbmauvaisesreponsesLabel.setText(String.format(Locale.ENGLISH, "%02d", nbmauvaisesreponses));

            // Each error costs 10 points and the score never drops below 0; with 5 points left a
            // miss gives 0, not -5.
            score = score - 10;
            if (score < 0) score = 0;
            tscoreLabel.setText(String.format(Locale.ENGLISH, "%02d", score));

            // Any mistake ends the current streak of correct answers, in training mode as well.
            alasuite = 0;
            //compteur anti-cricket =0
            // A wrong answer keeps the correct result and the red bar on screen for 2000 ms before
            // the next question, so the 1000 ms key lock starts 1000 ms later.
            timedebut = System.currentTimeMillis() + 1000;
            // The longer delay leaves the correct answer on screen before the next question
            // replaces it.
            mHandler.postDelayed(mUpdateTimeTask, 2000);

        }

    }

    /**
     * Writes one row per active player slot into the game database, each with the same score,
     * counts, difficulty, stars and operation code, then updates player stats. It is called when
     * the countdown ends, and from the back button only in training mode.
     */
    void savescores() {
        String nom = "pasdenom";
        DBAdapter db = new DBAdapter(this);
        Date d1 = new Date();
        DateFormat df = DateFormat.getDateTimeInstance();
        // get date string
        String currentdate = df.format(d1);
        // Caps the star count at the five the screen can show before it is stored.
        if (nbetoiles > 5) nbetoiles = 5;
        int idiff = AccueilPerso.Companion.getNiveaudifficulte();
        db.open();
        // This overwrites the score field itself, so in training mode both the stored rows and
        // anything read later from score see 0.
        if (AccueilPerso.Companion.getTrainingmode()) score = 0;

        // The four slots are checked independently, so two active players get two identical rows.
        if (MainActivity.Companion.getJoueur1isplaying()) {
            nom = MainActivity.Companion.getJoueur1name();
            // Every value is passed as a string, codeoperations included.
            db.insertGame(nom, "" + score, currentdate, "" + nbbonnesreponses, "" + nbmauvaisesreponses, "" + idiff, "" + nbetoiles, "" + codeoperations);
        }
        if (MainActivity.Companion.getJoueur2isplaying()) {
            nom = MainActivity.Companion.getJoueur2name();
            db.insertGame(nom, "" + score, currentdate, "" + nbbonnesreponses, "" + nbmauvaisesreponses, "" + idiff, "" + nbetoiles, "" + codeoperations);
        }
        if (MainActivity.Companion.getJoueur3isplaying()) {
            nom = MainActivity.Companion.getJoueur3name();
            db.insertGame(nom, "" + score, currentdate, "" + nbbonnesreponses, "" + nbmauvaisesreponses, "" + idiff, "" + nbetoiles, "" + codeoperations);
        }
        if (MainActivity.Companion.getJoueur4isplaying()) {
            nom = MainActivity.Companion.getJoueur4name();
            db.insertGame(nom, "" + score, currentdate, "" + nbbonnesreponses, "" + nbmauvaisesreponses, "" + idiff, "" + nbetoiles, "" + codeoperations);
        }

        db.close();

        // Counts finished games per difficulty level, as a counterpart of the start counter
        // incremented in onCreate.
        FirebaseHelper.getShared().playerIncrementKey(this, "jeucalcul_"+AccueilPerso.Companion.getNiveaudifficulte()+"_end");
        // Publishes the best score for this difficulty as returned by Helper.getHighScore, after
        // the rows above were inserted.
        FirebaseHelper.getShared().playerSetInt(Helper.getHighScore(this, idiff), "highscore_calculs_"+AccueilPerso.Companion.getNiveaudifficulte());
    }

    /**
     * Built during activity construction on the main thread, so the posted question refresh runs
     * on the UI thread.
     */
    final Handler mHandler = new Handler();
    // Create runnable for posting
    final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            initializeQuestion();
        }
    };

    /**
     * Separate handler for the countdown, so its pending tick can be removed without cancelling a
     * pending question refresh.
     */
    final Handler mHandlermytimer = new Handler();
    // Create runnable for posting
    final Runnable mUpdateTimeTaskmytimer = new Runnable() {
        public void run() {
            myTimerAction();
        }
    };

    /**
     * One countdown tick. It decrements and shows the time, warns in the last seconds, and either
     * re-posts itself one second later or, at zero, runs the whole end-of-game sequence.
     */
    void myTimerAction() {
        // Starting from 80, the first tick shows 79 and zero is reached on the eightieth tick.
        secondstofinish--;
        thorloge.setText(String.format(Locale.ENGLISH, "%d", secondstofinish));
        // The warning sound plays at 4, 3, 2, 1 and 0, five times in all.
        if (secondstofinish < 5)
            if (!MainActivity.Companion.getSOUNDOFF())
                MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID10(), 0.5f, 0.5f, 0, 0, 1);
        // The game ends only when this reaches exactly 0, and no tick is posted after that.
        if (secondstofinish == 0) {
            // Setting the pause flag makes onResume leave the countdown stopped if the app comes
            // back to the foreground over the game-over panel.
            enpause = true;
            // Removing the touch listeners stops digit entry entirely, so no answer can change the
            // score once the game is over.
            bbutton0.setOnTouchListener(null);
            bbutton1.setOnTouchListener(null);
            bbutton2.setOnTouchListener(null);
            bbutton3.setOnTouchListener(null);
            bbutton4.setOnTouchListener(null);
            bbutton5.setOnTouchListener(null);
            bbutton6.setOnTouchListener(null);
            bbutton7.setOnTouchListener(null);
            bbutton8.setOnTouchListener(null);
            bbutton9.setOnTouchListener(null);
            // Back and pause stop responding, so the only way out is the OK button on the
            // game-over panel, or the system back key.
            backButton.setClickable(false);
            bpausebutton.setClickable(false);
            Map<String, String> analyticsParams = Helper.getFlurryParams(this);
            //messagefinal
            String message = "";
            // Ratings use strict thresholds: 15 correct additions give exactly 150 and rate good,
            // while 11 correct multiplications give 154 and rate great.
            if (score > 150) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID8(), 0.5f, 0.5f, 0, 0, 1);
                message = getString(R.string.great);
                analyticsParams.put("Note finale", "great");
            } else if (score > 50) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID8(), 0.5f, 0.5f, 0, 0, 1);
                message = getString(R.string.good);
                analyticsParams.put("Note finale", "good");
            } else {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID9(), 0.3f, 0.3f, 0, 0, 1);
                message = getString(R.string.tryagain);
                analyticsParams.put("Note finale", "try again");
            }
            // Scores are saved before the high-score check, so any training-mode reset of score
            // inside savescores is already applied there.
            savescores();
            // The same preferences file holds the high scores, the game counter and the tutorial
            // counter.
            SharedPreferences mySharedPreferences = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = mySharedPreferences.edit();
            //highscore
            if (AccueilPerso.Companion.getNiveaudifficulte() == 0) {
                // Each difficulty level keeps its own pair of keys, score and name, with the level
                // number in the key name.
                int currenthighscore = mySharedPreferences.getInt("HScalculs0score", 0);
                // A stored value of 0, or no stored value, is replaced by any score, even 0; a
                // stored nonzero value is replaced only by a strictly higher score.
                if (currenthighscore == 0) {
                    myEditor.putInt("HScalculs0score", score);
                    // Every active slot writes the same name key, so when several players share a
                    // game the highest-numbered active slot is the one recorded.
                    if (MainActivity.Companion.getJoueur1isplaying())
                        myEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur1name());
                    if (MainActivity.Companion.getJoueur2isplaying())
                        myEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur2name());
                    if (MainActivity.Companion.getJoueur3isplaying())
                        myEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur3name());
                    if (MainActivity.Companion.getJoueur4isplaying())
                        myEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur4name());
                    myEditor.apply();
                } else if (score > currenthighscore) {
                    myEditor.putInt("HScalculs0score", score);
                    if (MainActivity.Companion.getJoueur1isplaying())
                        myEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur1name());
                    if (MainActivity.Companion.getJoueur2isplaying())
                        myEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur2name());
                    if (MainActivity.Companion.getJoueur3isplaying())
                        myEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur3name());
                    if (MainActivity.Companion.getJoueur4isplaying())
                        myEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur4name());
                    myEditor.apply();
                }
            }
            // Same high-score rules as level 0, with the keys for level 1.
            if (AccueilPerso.Companion.getNiveaudifficulte() == 1) {
                int currenthighscore = mySharedPreferences.getInt("HScalculs1score", 0);
                if (currenthighscore == 0) {
                    myEditor.putInt("HScalculs1score", score);
                    if (MainActivity.Companion.getJoueur1isplaying())
                        myEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur1name());
                    if (MainActivity.Companion.getJoueur2isplaying())
                        myEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur2name());
                    if (MainActivity.Companion.getJoueur3isplaying())
                        myEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur3name());
                    if (MainActivity.Companion.getJoueur4isplaying())
                        myEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur4name());
                    myEditor.apply();
                } else if (score > currenthighscore) {
                    myEditor.putInt("HScalculs1score", score);
                    if (MainActivity.Companion.getJoueur1isplaying())
                        myEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur1name());
                    if (MainActivity.Companion.getJoueur2isplaying())
                        myEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur2name());
                    if (MainActivity.Companion.getJoueur3isplaying())
                        myEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur3name());
                    if (MainActivity.Companion.getJoueur4isplaying())
                        myEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur4name());
                    myEditor.apply();
                }
            }
            // Same high-score rules, with the keys for level 2.
            if (AccueilPerso.Companion.getNiveaudifficulte() == 2) {
                int currenthighscore = mySharedPreferences.getInt("HScalculs2score", 0);
                if (currenthighscore == 0) {
                    myEditor.putInt("HScalculs2score", score);
                    if (MainActivity.Companion.getJoueur1isplaying())
                        myEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur1name());
                    if (MainActivity.Companion.getJoueur2isplaying())
                        myEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur2name());
                    if (MainActivity.Companion.getJoueur3isplaying())
                        myEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur3name());
                    if (MainActivity.Companion.getJoueur4isplaying())
                        myEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur4name());
                    myEditor.apply();
                } else if (score > currenthighscore) {
                    myEditor.putInt("HScalculs2score", score);
                    if (MainActivity.Companion.getJoueur1isplaying())
                        myEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur1name());
                    if (MainActivity.Companion.getJoueur2isplaying())
                        myEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur2name());
                    if (MainActivity.Companion.getJoueur3isplaying())
                        myEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur3name());
                    if (MainActivity.Companion.getJoueur4isplaying())
                        myEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur4name());
                    myEditor.apply();
                }
            }
            // Same high-score rules, with the keys for level 3.
            if (AccueilPerso.Companion.getNiveaudifficulte() == 3) {
                int currenthighscore = mySharedPreferences.getInt("HScalculs3score", 0);
                if (currenthighscore == 0) {
                    myEditor.putInt("HScalculs3score", score);
                    if (MainActivity.Companion.getJoueur1isplaying())
                        myEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur1name());
                    if (MainActivity.Companion.getJoueur2isplaying())
                        myEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur2name());
                    if (MainActivity.Companion.getJoueur3isplaying())
                        myEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur3name());
                    if (MainActivity.Companion.getJoueur4isplaying())
                        myEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur4name());
                    myEditor.apply();
                } else if (score > currenthighscore) {
                    myEditor.putInt("HScalculs3score", score);
                    if (MainActivity.Companion.getJoueur1isplaying())
                        myEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur1name());
                    if (MainActivity.Companion.getJoueur2isplaying())
                        myEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur2name());
                    if (MainActivity.Companion.getJoueur3isplaying())
                        myEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur3name());
                    if (MainActivity.Companion.getJoueur4isplaying())
                        myEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur4name());
                    myEditor.apply();
                }
            }


            // The panel slides in over 1500 ms with an overshoot factor of 0.8 and is made visible
            // right after.
            Fonctions.appearfromtopwithovershoot(blockGameOver, 1500, 0.8f);
            blockGameOver.setVisibility(View.VISIBLE);
            messagefinal.setText(message);
            nbbonnesfinal.setText(String.format(Locale.ENGLISH, "%d", nbbonnesreponses));
            nbmauvaisesfinal.setText(String.format(Locale.ENGLISH, "%d", nbmauvaisesreponses));
            // Leaving through the panel just finishes the activity, because results were already
            // saved above.
            okfinal.setOnClickListener(v1 -> {
                Helper.playClickSound();
                finish();
            });
            // compteur de parties.
            int nbparties = mySharedPreferences.getInt("gamecount", 0);
            // SharedPreferences.apply updates the in-memory values at once, so the read just after
            // it already sees the incremented count.
            myEditor.putInt("gamecount", nbparties + 1);
            myEditor.apply();
            nbparties = mySharedPreferences.getInt("gamecount", 0);
            // The rating prompt appears on the 4th, 10th, 16th and 25th finished timed game, or
            // every time when the force flag is set.
            if ((nbparties == 4) || (nbparties == 10) || (nbparties == 16) || (nbparties == 25) || Parameters.shouldForceAskForRating) {
                askforrating();
            }
            // A report is generated, and the game count is added to the analytics parameters, only
            // on these milestone games; other games log without it.
            if ((nbparties == 1) || (nbparties == 4) || (nbparties == 10) || (nbparties == 16) || (nbparties == 25) || (nbparties == 50)) {
                analyticsParams.put("nbparties", "" + nbparties);
                Helper.generatereport(this);
            }
            AnalyticsHelper.updateUserProperties(this);
            // Index 0 of getTablemode decides whether the finish event is logged as a tables game
            // or a calculation game, matching the start event in onCreate.
            if (AccueilPerso.Companion.getTablemode()[0]) {
                AnalyticsHelper.logEventAnalytics(this, "Game Tables Finished", analyticsParams);

            } else {
                AnalyticsHelper.logEventAnalytics(this, "Game Calcul Finished", analyticsParams);

            }

        } else {
            // Re-posting from inside the tick keeps a one-second chain going until zero; removing
            // this callback elsewhere is what stops the clock.
            mHandlermytimer.postDelayed(mUpdateTimeTaskmytimer, 1000);
        }
    }

    /**
     * Shows a modal pause dialog that can only be closed with its continue button. The pause
     * button has already removed the pending tick and hidden the numbers, so the question cannot
     * be read while paused.
     */
    void makepause() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pause))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.oncontinue), (dialog, id) -> {
                    // Clearing the flag and re-posting one tick restarts the countdown from where
                    // it stopped, since secondstofinish is kept.
                    enpause = false;
                    tvnbALabel.setVisibility(View.VISIBLE);
                    tvnbBLabel.setVisibility(View.VISIBLE);
                    // In training mode there is no clock, so closing the dialog must not start
                    // one.
                    if (!AccueilPerso.Companion.getTrainingmode()) {
                        mHandlermytimer.postDelayed(mUpdateTimeTaskmytimer, 1000);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Binds the views, adapts text sizes to the screen, installs the key, back, clock and pause
     * handlers, resets the counters, builds codeoperations, shows the tutorial if needed and asks
     * the first question. The countdown is not started here; onResume posts the first tick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the system bars before the layout is set; onWindowFocusChanged repeats it whenever
        // focus comes back.
        hideSystemUI();
        setContentView(R.layout.jeucalcul);
        bbutton0 = findViewById(R.id.button0);
        bbutton1 = findViewById(R.id.button1);
        bbutton2 = findViewById(R.id.button2);
        bbutton3 = findViewById(R.id.button3);
        bbutton4 = findViewById(R.id.button4);
        bbutton5 = findViewById(R.id.button5);
        bbutton6 = findViewById(R.id.button6);
        bbutton7 = findViewById(R.id.button7);
        bbutton8 = findViewById(R.id.button8);
        bbutton9 = findViewById(R.id.button9);

        LinearLayout mylinearLayout = findViewById(R.id.linearLayout);

        tvoperandeLabel = findViewById(R.id.operandeLabel);
        tvbonnereponseLabel = findViewById(R.id.bonnereponseLabel);
        tvnbALabel = findViewById(R.id.nbALabel);
        tvnbBLabel = findViewById(R.id.nbBLabel);
        tvreponseLabel = findViewById(R.id.reponseLabel);
        ismilygoodImageView = findViewById(R.id.smilygoodImageView);
        ismilybadImageView = findViewById(R.id.smilybadImageView);
        iimagebarre = findViewById(R.id.imagebarre);
        tvleegalLabel = findViewById(R.id.leegalLabel);

        messagefinal = findViewById(R.id.messagefinal);
        nbbonnesfinal = findViewById(R.id.nbbonnesfinal);
        nbmauvaisesfinal = findViewById(R.id.nbmauvaisesfinal);
        okfinal = findViewById(R.id.OKButton);
        blockGameOver = findViewById(R.id.myGameOver);
        blockGameTuto = findViewById(R.id.blockGameTuto);
        blockGameOver.setVisibility(View.INVISIBLE);
        blockGameTuto.setVisibility(View.INVISIBLE);
        bclockbutton = findViewById(R.id.clockbutton);
        backButton = findViewById(R.id.backButton);
        thorloge = findViewById(R.id.horloge);
        tscoreLabel = findViewById(R.id.scoreLabel);
        bpausebutton = findViewById(R.id.pausebutton);
        tvnbbonnesreponsesLabel = findViewById(R.id.nbbonnesreponsesLabel);
        tvnbmauvaisesreponsesLabel = findViewById(R.id.nbmauvaisesreponsesLabel);
        star1view = findViewById(R.id.star1);
        star2view = findViewById(R.id.star2);
        star3view = findViewById(R.id.star3);
        star4view = findViewById(R.id.star4);
        star5view = findViewById(R.id.star5);

        // Screen size in pixels, used for the layout adjustments just below.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // On screens under 900 pixels high the main linear layout gets a weight sum of 7, which
        // changes how its weighted children share the height.
        if (height < 900)
            mylinearLayout.setWeightSum(7);
        // On wide phone screens the question labels grow to 65 and the equals label loses its
        // margins. The screen-layout checks further down run later and override these sizes when
        // they apply.
        if(Helper.isSmartphone(this) && width > 1100) {
            Log.d(TAG, "setting font size to bigger");
            tvnbALabel.setTextSize(65);
            tvnbBLabel.setTextSize(65);
            tvoperandeLabel.setTextSize(65);
            tvbonnereponseLabel.setTextSize(65);
            tvreponseLabel.setTextSize(65);
            tvnbALabel.setTextSize(65);
            tvleegalLabel.setTextSize(65);
            // The equals label must sit in a RelativeLayout for this cast to succeed.
            RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) tvleegalLabel.getLayoutParams();
            paramsRL.setMargins(0,0,0,0);
            tvleegalLabel.setLayoutParams(paramsRL);
        }
        // The back button saves only in training mode; a timed game left early is not recorded.
        backButton.setOnClickListener(v -> {
            Helper.playClickSound();
            if (AccueilPerso.Companion.getTrainingmode())
                savescores();
            finish();
        });

        TextView text1TV = findViewById(R.id.text1);
        text1TV.setText(getString(R.string.clickontheclock));
        Button fondgrisbut = findViewById(R.id.fondgrisButton);
        // Tapping the grey background closes the tutorial and counts one more viewing.
        fondgrisbut.setOnClickListener(v -> {
            SharedPreferences mySharedPreferences = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = mySharedPreferences.edit();
            // The counter grows only when the tutorial is dismissed, and onCreate shows it while
            // the count is 1 or less, so it appears until it has been closed twice.
            int nbaffichages = mySharedPreferences.getInt("helpCalculsGameShown", 0);
            nbaffichages++;
            myEditor.putInt("helpCalculsGameShown", nbaffichages);
            myEditor.apply();
            blockGameTuto.setVisibility(View.INVISIBLE);
        });

        // All ten digit keys share this handler pattern and differ only in the digit they append.
        // Only the press is acted on; other touch events return false and fall through to the
        // button's own touch handling.
        bbutton0.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                // The tap time is stored in the field so it can be checked against timedebut,
                // which testeResultat moves forward after each answer.
                timefin = System.currentTimeMillis();
                // A tap counts only more than 1000 ms after timedebut, which is reset on each
                // answer. Taps during the feedback pause (1100 ms after a right answer, 2000 ms
                // after a wrong one) are ignored, but the click sound still plays. timedebut
                // starts at 0, so the first question accepts taps right away.
                if (timefin > timedebut + 1000) {
                    // The digit is appended to the typed text and the whole string is checked at
                    // once, so each key press can finish, continue or fail the answer.
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s0", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }

                // Returning true consumes the press, so the button's own handling does not also
                // act on it.
                return true;
            }
            return false;
        });
        // Same as the 0 key, appending 1.
        bbutton1.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s1", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });
        bbutton2.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s2", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });
        bbutton3.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s3", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });
        bbutton4.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s4", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });
        bbutton5.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s5", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });
        bbutton6.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s6", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });
        bbutton7.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s7", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });
        bbutton8.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s8", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });
        bbutton9.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!MainActivity.Companion.getSOUNDOFF())
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID7(), 0.5f, 0.5f, 0, 0, 1);
                timefin = System.currentTimeMillis();
                if (timefin > timedebut + 1000) {
                    tvreponseLabel.setText(String.format(Locale.ENGLISH, "%s9", tvreponseLabel.getText().toString()));
                    JeuCalcul.this.testeResultat();
                }
                return true;
            }
            return false;
        });

        // The clock button turns a timed game into training for the rest of the session. It
        // cancels the pending tick, hides the clock, score and clock button, and sets the shared
        // training flag.
        bclockbutton.setOnClickListener(v -> {
            mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
            bclockbutton.setVisibility(View.INVISIBLE);
            thorloge.setVisibility(View.INVISIBLE);
            tscoreLabel.setVisibility(View.INVISIBLE);
            // With the flag set, onResume and the pause dialog no longer restart the tick, no
            // stars are earned, and savescores stores the score as 0.
            AccueilPerso.Companion.setTrainingmode(true);
        });

        // Pausing cancels the pending tick before the dialog opens, so closing it posts exactly
        // one new tick.
        bpausebutton.setOnClickListener(v -> {
            Helper.playClickSound();
            mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
            enpause = true;
            tvnbALabel.setVisibility(View.INVISIBLE);
            tvnbBLabel.setVisibility(View.INVISIBLE);
            makepause();
        });


        // Counters start at zero for every new game shown by this activity.
        score = 0;
        alasuite = 0;
        nbetoiles = 0;
        nbbonnesreponses = 0;
        nbmauvaisesreponses = 0;
        // A timed game lasts 80 ticks of about one second each.
        secondstofinish = 80;
        //on stocke le code des operations sous forme de bits
        codeoperations = 0;
        // Bits 0 to 3 hold the four operations, with values 1, 2, 4 and 8.
        if (AccueilPerso.Companion.getAvecoperande()[0]) codeoperations = codeoperations + 1;
        if (AccueilPerso.Companion.getAvecoperande()[1]) codeoperations = codeoperations + 2;
        if (AccueilPerso.Companion.getAvecoperande()[2]) codeoperations = codeoperations + 4;
        if (AccueilPerso.Companion.getAvecoperande()[3]) codeoperations = codeoperations + 8;
        // Times tables 2 to 12 use values 16 to 16384, table n being worth 2 to the power n + 2.
        // Addition and multiplication with tables 3 and 7 give 1 + 4 + 32 + 512 = 549. The
        // table-mode switch at index 0 is not part of the code.
        if (AccueilPerso.Companion.getTablemode()[2]) codeoperations = codeoperations + 16;
        if (AccueilPerso.Companion.getTablemode()[3]) codeoperations = codeoperations + 32;
        if (AccueilPerso.Companion.getTablemode()[4]) codeoperations = codeoperations + 64;
        if (AccueilPerso.Companion.getTablemode()[5]) codeoperations = codeoperations + 128;
        if (AccueilPerso.Companion.getTablemode()[6]) codeoperations = codeoperations + 256;
        if (AccueilPerso.Companion.getTablemode()[7]) codeoperations = codeoperations + 512;
        if (AccueilPerso.Companion.getTablemode()[8]) codeoperations = codeoperations + 1024;
        if (AccueilPerso.Companion.getTablemode()[9]) codeoperations = codeoperations + 2048;
        if (AccueilPerso.Companion.getTablemode()[10]) codeoperations = codeoperations + 4096;
        if (AccueilPerso.Companion.getTablemode()[11]) codeoperations = codeoperations + 8192;
        if (AccueilPerso.Companion.getTablemode()[12]) codeoperations = codeoperations + 16384;

        // Shows the starting time of 80 before the first tick arrives.
        thorloge.setText(String.format(Locale.ENGLISH, "%d", secondstofinish));
        // Training mode hides the clock, the score and the button that would switch to training.
        if (AccueilPerso.Companion.getTrainingmode()) {
            thorloge.setVisibility(View.INVISIBLE);
            tscoreLabel.setVisibility(View.INVISIBLE);
            bclockbutton.setVisibility(View.INVISIBLE);
        }
        ismilygoodImageView.setVisibility(View.INVISIBLE);
        ismilybadImageView.setVisibility(View.INVISIBLE);
        iimagebarre.setVisibility(View.INVISIBLE);
        star1view.setVisibility(View.INVISIBLE);
        star2view.setVisibility(View.INVISIBLE);
        star3view.setVisibility(View.INVISIBLE);
        star4view.setVisibility(View.INVISIBLE);
        star5view.setVisibility(View.INVISIBLE);
        // Reads the tutorial counter that the grey background's click handler increments.
        SharedPreferences mySharedPreferences = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
        int nbaffichages = mySharedPreferences.getInt("helpCalculsGameShown", 0);
        if (nbaffichages <= 1) {
            blockGameTuto.setVisibility(View.VISIBLE);
        } else {
            blockGameTuto.setVisibility(View.INVISIBLE);
        }
        // Start parameters record training mode, difficulty and codeoperations for the start event
        // logged after the first question is drawn.
        Map<String, String> analyticsParams = Helper.getFlurryParams(this);
        if (AccueilPerso.Companion.getTrainingmode()) {
            analyticsParams.put("trainingmode", "YES");
        } else {
            analyticsParams.put("trainingmode", "NO");
        }
        analyticsParams.put("Difficulty", "" + AccueilPerso.Companion.getNiveaudifficulte());
        analyticsParams.put("codeoperations", "" + codeoperations);

        // Large screens get one size for the six question labels, chosen from MainActivity's
        // screen width. The value is 80 only at width 480 and 84 otherwise, 96 at 600, and at 720
        // or 800 it is 69 for density 2.0 and 92 for any other density.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int sizeoftext = 80;
            if (MainActivity.Companion.getScreenwidth() != 480) sizeoftext = 84;
            if (MainActivity.Companion.getScreenwidth() == 600) sizeoftext = 96;
            if ((MainActivity.Companion.getScreenwidth() == 720) || (MainActivity.Companion.getScreenwidth() == 800)) {
                if (getResources().getDisplayMetrics().density == 2.0) {
                    sizeoftext = 69;
                } else {
                    sizeoftext = 92;
                }
            }
            tvoperandeLabel.setTextSize(sizeoftext);
            tvbonnereponseLabel.setTextSize(sizeoftext);
            tvnbALabel.setTextSize(sizeoftext);
            tvnbBLabel.setTextSize(sizeoftext);
            tvreponseLabel.setTextSize(sizeoftext);
            tvleegalLabel.setTextSize(sizeoftext);

        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // On normal-size screens only a width of exactly 720 changes the size, to 60; other
            // widths keep the sizes set earlier.
            if (MainActivity.Companion.getScreenwidth() == 720) {
                int sizeoftext = 60;
                tvoperandeLabel.setTextSize(sizeoftext);
                tvbonnereponseLabel.setTextSize(sizeoftext);
                tvnbALabel.setTextSize(sizeoftext);
                tvnbBLabel.setTextSize(sizeoftext);
                tvreponseLabel.setTextSize(sizeoftext);
                tvleegalLabel.setTextSize(sizeoftext);
            }
        }

        // The first question is drawn only after every view and counter above is ready, since
        // initializeQuestion writes to those labels.
        initializeQuestion();
        // The start event and counter depend on table mode, matching the finish event logged when
        // the countdown ends.
        if (AccueilPerso.Companion.getTablemode()[0]) {
            AnalyticsHelper.logEventAnalytics(this, "Game Tables Started", analyticsParams);
            FirebaseHelper.getShared().playerIncrementKey(this, "gameTablesClavierStarted");

        } else {
            AnalyticsHelper.logEventAnalytics(this, "Game Calcul Started", analyticsParams);
            FirebaseHelper.getShared().playerIncrementKey(this, "gameCalculsClavierStarted");
        }
        // Per-difficulty start counter, paired with the end counter in savescores.
        FirebaseHelper.getShared().playerIncrementKey(this, "jeucalcul_"+AccueilPerso.Companion.getNiveaudifficulte()+"_start");
    }

    /**
     * Removes any pending countdown tick so it cannot run after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove callbacks for Handler

        mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
    }

    /**
     * Stopping always cancels the countdown; onResume posts it again when the game comes back,
     * unless it is paused or over.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting from Firebase when the screen stops depends on a global setting.
        if(Parameters.optimizeFirebase) {
            FirebaseHelper.getShared().goOffline();
        }
        // Without this the timed game would keep counting down while the screen is not visible.
        mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Starts the countdown here, so it begins on first display and again on each return to the
     * screen, but only in timed mode and when neither paused nor finished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The pause and game-over states both set enpause, so an open pause dialog or the
        // game-over panel keeps the clock stopped.
        if (!AccueilPerso.Companion.getTrainingmode() && !enpause) {
            // A pause without a stop left the tick posted: it is replaced, not doubled.
            mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
            mHandlermytimer.postDelayed(mUpdateTimeTaskmytimer, 1000);
        }
    }
    /**
     * Applies full-screen mode again whenever the window gets focus back, since the system bars
     * can reappear while focus is elsewhere.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            hideSystemUI();
    }

    /**
     * Sticky immersive full-screen: the status and navigation bars are hidden and reappear only
     * briefly when swiped in, and the layout flags keep the content from resizing when they do.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                // set the content to appear under the system bars so that the content doesn't resize when the system bars hide and show
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }

    /**
     * The system back key follows the same rule as the on-screen back button: it saves only in
     * training mode, then closes the screen.
     */
    @Override
    public void onBackPressed() {

        // A timed game left this way before the countdown ends is not saved.
        if (AccueilPerso.Companion.getTrainingmode()) savescores();
        finish();
    }
}
