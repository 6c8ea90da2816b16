/*
 * Runs a timed multiple-choice arithmetic game. Each question draws an operation that AccueilPerso
 * allows and operands from a per-difficulty range table, then fills four buttons with distinct
 * candidate answers, one of them the true result. A tap copies the button text into the answer
 * label and calls testeResultat, which updates counters, score and stars and posts the next
 * initializeQuestion after a feedback delay. A second handler runs myTimerAction once a second
 * from 80 down to 0. At zero it locks input, saves the game, updates the stored high score and
 * game count, and shows the game-over panel. Training mode stops that countdown, hides clock and
 * score, and saves with a zero score when the player leaves.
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
import java.util.Random;

/**
 * One instance plays one round: onCreate resets the counters and draws the first question,
 * onResume starts the countdown, and the callbacks below share the plain fields as their state.
 */
public class JeuQCM extends Activity {

    private Button bbutton1;
    private Button bbutton2;
    private Button bbutton3;
    private Button bbutton4;
    private Button bclockbutton;

    private TextView tvnbbonnesreponsesLabel;
    private TextView tvnbmauvaisesreponsesLabel;
    private TextView thorloge;
    private TextView tscoreLabel;

    private ImageView star1view;
    private ImageView star2view;
    private ImageView star3view;
    private ImageView star4view;
    private ImageView star5view;
    TextView tvleegalLabel;

    private TextView messagefinal;
    private TextView nbbonnesfinal;
    private TextView nbmauvaisesfinal;

    private Button bpausebutton;

    /**
     * Game-over panel: hidden in onCreate and revealed with an overshoot animation only when the
     * countdown reaches zero.
     */
    private RelativeLayout blockGameOver;

    private Button backButton;
    private Button okfinal;
    private TextView tvoperandeLabel;
    private TextView tvnbALabel;
    private TextView tvnbBLabel;
    private TextView tvbonnereponseLabel;
    private TextView tvreponseLabel;

    private ImageView ismilygoodImageView;
    private ImageView ismilybadImageView;
    private ImageView iimagebarre;

    /**
     * Texts of button1..button4 in order; after initializeQuestion the slot at the chosen position
     * holds the true result and the other three hold wrong values.
     */
    String[] lesreponses = new String[4];

    /**
     * Result of the question drawn last; initializeQuestion redraws while a new result equals it.
     * As an int field it starts at 0, so the first question of a round never has result 0.
     */
    int resultatprecedent;
    /**
     * Result plus one row of offsets per slot; one slot is then overwritten on screen by the true
     * result.
     */
    int[] faussereponse = new int[4];

    //--------TABLEAU ECART POUR FAUSSES REPONSES------------
    int[][] decalagesreponse = new int[][]{
            {1,2,3,4}, {2,1,3,4}, {1,2,5,3}, {3,2,5,4}, {4,5,6,1}, {3,1,2,4}, {-2,1,3,-1}, {-1,2,-2,4}, {2,-3,3,1}
            , {1,-1,2,3}, {3,-1,2,1}, {1,2,3,-2}, {-8,4,10,1}, {-7,6,10,-2}, {4,-1,2,10}, {-10,10,3,-2}
            , {-8,7,9,10}, {4,-2,10,2}};

    // Bornes pour tirages : [niveau de difficulte][operande 0=+; 1=-; 2=*; 3=/][borne basse, borne haute]
    int[][][] bornedifficulte = new int[][][]{{{0, 9}, {0, 9}, {1, 4}, {1, 3}}, {{2, 20}, {2, 20}, {2, 8}, {2, 8}}, {{5, 50}, {5, 50}, {3, 15}, {3, 12}}, {{40, 90}, {40, 90}, {6, 20}, {4, 20}}};

    /**
     * nbA and nbB are the shown operands, operande is 0 to 3 for + - x /, alasuite is the current
     * streak of right answers, nbetoiles the stars earned, codeoperations the bitmask built in
     * onCreate, and secondstofinish the remaining seconds.
     */
    int nbA, nbB, resultat, operande, nbetoiles, score, alasuite, nbbonnesreponses, nbmauvaisesreponses, codeoperations, secondstofinish;
    String resultatString;
    /**
     * True while the pause dialog is open, and again from game over onward; onResume posts a
     * countdown tick only while it is false.
     */
    boolean enpause = false;
    /**
     * Times in milliseconds for the tap lock: timedebut is set in testeResultat, timefin to the
     * time of each tap.
     */
    long timedebut, timefin;

    /**
     * Single random source used by aleatoire for every draw.
     */
    Random rand = new Random();
    String TAG = "jeuqcm";

    // Creation du timer
    final Handler mHandler = new Handler();
    // Runnable qui lance une nouvelle question
    final Runnable mUpdateTimeTask = this::initializeQuestion;
    /**
     * Handler that carries only the countdown tick; each tick reposts itself one second later
     * until the count reaches zero.
     */
    final Handler mHandlermytimer = new Handler();
    // Runnable du compte a rebours
    final Runnable mUpdateTimeTaskmytimer = this::myTimerAction;


    /**
     * Logs an analytics event, increments the player's "ratingAsked" counter through
     * FirebaseHelper, then hands off to AnalyticsHelper's rating prompt; myTimerAction calls it at
     * fixed game counts.
     */
    private void askforrating() {
        Log.d(TAG, "ask for rating");

        AnalyticsHelper.logEventAnalytics(this, "rating asked", Helper.getFlurryParams(this));

        FirebaseHelper.getShared().playerIncrementKey(this, "ratingAsked");

        AnalyticsHelper.modernAskForRating(this);

    }

    // renvoie un nombre au hasard compris entre une borne basse et une borne haute
    int aleatoire(int min, int max) {
        // The bound passed to nextInt is max + 1 - min, so both ends are included: aleatoire(2,
        // 12) is 2 + nextInt(11), a value from 2 to 12. With min equal to max the bound is 1 and
        // min comes back. The caller must keep max at least min, since nextInt rejects a bound of
        // zero or below.
        return min + rand.nextInt((max + 1) - min);
    }

    // Initialisation d un calcul
    void initializeQuestion() {
        // Draws a question: first the operation, then operands and result, redrawn until the
        // result differs from the previous one, then four answer texts. It writes the shared
        // fields that testeResultat reads next: resultat, resultatString and the button texts.
        int trouvetrimode; // pour boucler tant que le choix aléatoire n'est pas autorisé

        // Clears the previous question's feedback before the new one shows.
        ismilygoodImageView.setVisibility(View.INVISIBLE);
        ismilybadImageView.setVisibility(View.INVISIBLE);
        iimagebarre.setVisibility(View.INVISIBLE);

        // -- tirage operande --
        trouvetrimode = 1;
        // The operation is drawn at random and kept only when its flag in getAvecoperande() is
        // true, so at least one of the four flags must be set before a question is drawn.
        while (trouvetrimode != 0) {
            operande = aleatoire(0, 3);
            if (AccueilPerso.Companion.getAvecoperande()[operande]) {
                trouvetrimode = 0;
            }
        }

        // The operation stays fixed across the retries below; only the operands are redrawn.
        int trouvegalcalcul = 1; // pour boucler tant que deux calculs successifs ont le même resultat


        // Nouveau calcul tant qu'il a le même résultat que le précédent
        while (trouvegalcalcul != 0) {
            // -- calculs --
            if (operande == 0) { // 0 = PLUS
                tvoperandeLabel.setText("+");
                // Bounds come from bornedifficulte[level][operation]; at level 1 both terms of a
                // sum are drawn from 2 to 20. The level must be 0 to 3, the four rows of that
                // table.
                nbA = aleatoire(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                nbB = aleatoire(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                resultat = nbA + nbB;
            }

            if (operande == 1) { // 1 = MOINS
                nbA = aleatoire(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                nbB = aleatoire(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                // le plus grand terme en premier pour un resultat positif
                if (nbA < nbB) {
                    // Swaps the terms so the larger one comes first and the result is never
                    // negative: a draw of 3 and 7 is shown as 7 - 3 = 4.
                    int aToF = nbA;
                    nbA = nbB;
                    nbB = aToF;
                }
                tvoperandeLabel.setText("-");
                resultat = nbA - nbB;
            }

            if (operande == 2) { // 2 = MULTiPLIE
                // Slot 0 of getTablemode() switches table mode on; slots 2 to 12 select which
                // multiplication tables may be asked.
                if (!AccueilPerso.Companion.getTablemode()[0]) { // mode tables non choisi
                    nbA = aleatoire(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                    nbB = aleatoire(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);
                    tvoperandeLabel.setText("x");
                    resultat = nbA * nbB;
                } else {        // mode tables choisies
                    trouvetrimode = 1;
                    // Redraws the table from 2 to 12 until its flag is set, so table mode needs at
                    // least one of slots 2 to 12 set.
                    while (trouvetrimode != 0) {
                        nbA = aleatoire(2, 12);
                        if (AccueilPerso.Companion.getTablemode()[nbA]) trouvetrimode = 0;
                    }
                    // Tables up to 10 take a multiplier from 1 to 10, while 11 and 12 go up to the
                    // table itself; table 12 gives 1 to 12.
                    nbB = (nbA > 10) ? aleatoire(1, nbA) : aleatoire(1, 10);
                    tvoperandeLabel.setText("x");
                    resultat = nbA * nbB;
                    if (aleatoire(0, 1) == 0) { // presente les operations a=table b des fois b=table et a non
                        // Only the display order changes: resultat was computed before the swap,
                        // so 7 x 4 and 4 x 7 keep the result 28.
                        int bToA = nbB;
                        nbB = nbA;
                        nbA = bToA;
                    }
                }
            }


            if (operande == 3) { // 3 = DIVIiSE
                nbA = aleatoire(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);// on evite les 1 et 0
                nbB = aleatoire(bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][0], bornedifficulte[AccueilPerso.Companion.getNiveaudifficulte()][operande][1]);// on evite les 1 et 0
                // The dividend is built as a product so that the division is exact and the
                // quotient equals the first draw: at level 0 the draws 2 and 3 give 6 / 3 = 2.
                nbA = nbA * nbB; // dividende multiple de nbB pour une division exacte
                tvoperandeLabel.setText("/");
                resultat = nbA / nbB;
            }

            // Compares against the previous result before overwriting it: if the last answer was
            // 12 and the new draw also gives 12, the loop draws again.
            if (resultat != resultatprecedent) {    // le résultat ne doit pas etre le même qu'avant
                trouvegalcalcul = 0;
            }
            // Updated on every attempt; in the equal case the value stays the same, so the next
            // comparison still checks against the previous question.
            resultatprecedent = resultat;
        } // fin while pour trouver calcul different du précédent


        tvbonnereponseLabel.setText("");
        iimagebarre.setVisibility(View.INVISIBLE);
        tvnbALabel.setText(String.format(Locale.ENGLISH, "%d", nbA));
        tvnbBLabel.setText(String.format(Locale.ENGLISH, "%d", nbB));
        // Built by the same string concatenation as the button texts, so testeResultat can compare
        // the tapped text with this string directly.
        resultatString = "" + resultat;
        tvreponseLabel.setText("");

        // définit les fausses reponses
        int deltabase = 0;
        // deltabase picks a row of offsets, and the allowed rows grow with the result. Results up
        // to 3 use rows 0 to 5, whose offsets are all positive, so every wrong answer lies above
        // the result. Results up to 15 use rows 0 to 11, whose lowest offset is -2, so a result of
        // 4 gives no choice below 2. Larger results use all 18 rows, down to -10, so 16 gives at
        // least 6. No choice is ever negative.
        if (resultat <= 3) { // decalages courts pour faciliter trouver réponse
            deltabase = aleatoire(0, 5);
        } else if (resultat <= 15) { // decalages moyens
            deltabase = aleatoire(0, 11);
        } else { // fausses réponses plus éparpillées
            deltabase = aleatoire(0, 17);
        }
        // Each row holds four distinct non-zero offsets, so the four values differ from each other
        // and from the result.
        for (int i = 0; i <= 3; i++) {
            faussereponse[i] = resultat + decalagesreponse[deltabase][i];
            lesreponses[i] = "" + faussereponse[i];
        }
        // All four buttons first show wrong values; the button chosen next is then rewritten.
        bbutton1.setText(lesreponses[0]);
        bbutton2.setText(lesreponses[1]);
        bbutton3.setText(lesreponses[2]);
        bbutton4.setText(lesreponses[3]);
        // positionne la vraie reponse dans un bouton au hasard
        int positionbonnereponse = aleatoire(0, 3);
        // The true result replaces the wrong value in one random slot. For result 12 with the row
        // 1,2,3,4 and position 2, the buttons read 13, 14, 12, 16.
        lesreponses[positionbonnereponse] = "" + resultat;

        // surcharge le bouton correspondant
        if (positionbonnereponse == 0) {
            // Only the button whose slot changed needs new text; the other three already match
            // lesreponses.
            bbutton1.setText(lesreponses[0]);
        }
        if (positionbonnereponse == 1) {
            bbutton2.setText(lesreponses[1]);
        }
        if (positionbonnereponse == 2) {
            bbutton3.setText(lesreponses[2]);
        }
        if (positionbonnereponse == 3) {
            bbutton4.setText(lesreponses[3]);
        }
    }   // fin initialiser un nouveau calcul


    // teste le résultat saisi
    void testeResultat() {
        // Judges the answer that the tapped button copied into tvreponseLabel against
        // resultatString, updates counters, score and stars, and posts the next question on
        // mHandler. Both animations are loaded fresh on each call.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scaleanimation);
        Animation zoom = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        // resultat juste
        if (resultatString.equals(tvreponseLabel.getText().toString())) {
            // Right answer: the good smiley zooms in, and the next question is posted after the
            // shorter delay.
            ismilygoodImageView.startAnimation(zoom);
            ismilygoodImageView.setVisibility(View.VISIBLE);
            // The streak grows only outside training mode, so stars come only from right answers
            // given while the clock runs.
            if (!AccueilPerso.Companion.getTrainingmode()) {
                alasuite++;
            }
            // The tally of right answers grows in both modes; savescores stores it, and the final
            // panel shows it.
            nbbonnesreponses++;
            tvnbbonnesreponsesLabel.setText(String.format(Locale.ENGLISH, "%02d", nbbonnesreponses));
            // Multiplication and division (operande 2 and 3) earn 10 points, addition and
            // subtraction earn 8.
            if (operande > 1) {
                score += 10;
            } else {
                score += 8;
            }

            tscoreLabel.setText(String.format(Locale.ENGLISH, "%02d", score));
            if (!MainActivity.Companion.getSOUNDOFF()) {
                MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID1(), 0.5f, 0.5f, 0, 0, 1.0f);
            }
            // Every fifth right answer in a row gives a star and restarts the streak: 10 right in
            // a row give two stars. Past five, nbetoiles keeps rising with no sixth view to show,
            // and savescores caps the stored value at 5.
            if (alasuite == 5) { // 5 reponses juste = une étoile
                alasuite = 0;
                nbetoiles++;
                if (nbetoiles == 1) {
                    if (!MainActivity.Companion.getSOUNDOFF()) {
                        MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1.0f);
                    }
                    star1view.setVisibility(View.VISIBLE);
                    // The one Animation object is reset before each start so that it plays from
                    // the beginning on the new star.
                    anim.reset();
                    star1view.startAnimation(anim);
                }
                if (nbetoiles == 2) {

                    if (!MainActivity.Companion.getSOUNDOFF()) {
                        MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1.0f);
                    }
                    star2view.setVisibility(View.VISIBLE);
                    anim.reset();
                    star2view.startAnimation(anim);
                }
                if (nbetoiles == 3) {
                    if (!MainActivity.Companion.getSOUNDOFF()) {
                        MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1.0f);
                    }
                    star3view.setVisibility(View.VISIBLE);
                    anim.reset();
                    star3view.startAnimation(anim);
                }
                if (nbetoiles == 4) {
                    if (!MainActivity.Companion.getSOUNDOFF()) {
                        MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1.0f);
                    }
                    star4view.setVisibility(View.VISIBLE);
                    anim.reset();
                    star4view.startAnimation(anim);
                }
                if (nbetoiles == 5) {
                    if (!MainActivity.Companion.getSOUNDOFF()) {
                        MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID6(), 0.5f, 0.5f, 0, 0, 1.0f);
                    }
                    star5view.setVisibility(View.VISIBLE);
                    anim.reset();
                    star5view.startAnimation(anim);
                }

            }
            // This starts the window during which the answer buttons ignore taps, 100 ms later so
            // that it lasts until the next question shows at 1100 ms.
            timedebut = System.currentTimeMillis() + 100;
            // Posted on mHandler, not the countdown handler, so pausing or stopping the countdown
            // leaves this pending question in place.
            mHandler.postDelayed(mUpdateTimeTask, 1100); // new calcul
        } else {// resultat faux
            // Wrong answer: an error sound, the crossing bar and the bad smiley, and the true
            // result is written in tvbonnereponseLabel as a correction.
            if (!MainActivity.Companion.getSOUNDOFF()) {
                MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID4(), 0.5f, 0.5f, 0, 0, 1.0f);
            }
            iimagebarre.setVisibility(View.VISIBLE);
            ismilybadImageView.startAnimation(zoom);
            ismilybadImageView.setVisibility(View.VISIBLE);
            tvbonnereponseLabel.setText(resultatString);
            // The wrong-answer tally grows and is shown with two digits, 3 as "03".
            nbmauvaisesreponses++;
            tvnbmauvaisesreponsesLabel.setText(String.format(Locale.ENGLISH, "%02d", nbmauvaisesreponses));
            // A wrong answer costs 10 points with a floor of zero: a score of 6 becomes 0, not -4.
            score -= 10;
            if (score < 0) score = 0;
            tscoreLabel.setText(String.format(Locale.ENGLISH, "%02d", score));
            // Any wrong answer restarts the streak, so stars need five right answers with no wrong
            // answer between them.
            alasuite = 0;
            // The correction shows for 2000 ms: the 1000 ms lock starts 1000 ms later, so no tap
            // answers again before the next question.
            timedebut = System.currentTimeMillis() + 1000;
            // The longer 2000 ms delay leaves the correction on screen before the next question
            // replaces it.
            mHandler.postDelayed(mUpdateTimeTask, 2000); // new calcul


        }

    }

    // Sauve le score
    void savescores() {
        // Stores the round in the database with one row per playing player, all with the same
        // values, then updates two Firebase player values for this difficulty.
        DBAdapter bdd = new DBAdapter(this);
        String dateString; // Mise en forme de la date
        Date date = new Date(); // today
        // Date and time are formatted in the device's default locale and style, so the stored text
        // depends on device settings.
        dateString = DateFormat.getDateTimeInstance().format(date);
        // Caps the stars at 5, the number of star views, since nbetoiles can go past five in a
        // long streak.
        nbetoiles = (nbetoiles <= 5) ? nbetoiles : 5;
        int difficulteScore = AccueilPerso.Companion.getNiveaudifficulte();
        // Training mode zeroes the score field itself, not just the stored copy, so any later
        // reader of score in this round sees 0.
        if (AccueilPerso.Companion.getTrainingmode()) {
            score = 0;
        }
        // The adapter is opened before the inserts and closed after them.
        bdd.open();
        // Each player flag is checked on its own, so if several are set, each playing player gets
        // a row.
        if (MainActivity.Companion.getJoueur1isplaying())
            bdd.insertGame(MainActivity.Companion.getJoueur1name(), "" + score, dateString, "" + nbbonnesreponses, "" + nbmauvaisesreponses, "" + difficulteScore, "" + nbetoiles, "" + codeoperations);
        if (MainActivity.Companion.getJoueur2isplaying())
            bdd.insertGame(MainActivity.Companion.getJoueur2name(), "" + score, dateString, "" + nbbonnesreponses, "" + nbmauvaisesreponses, "" + difficulteScore, "" + nbetoiles, "" + codeoperations);
        if (MainActivity.Companion.getJoueur3isplaying())
            bdd.insertGame(MainActivity.Companion.getJoueur3name(), "" + score, dateString, "" + nbbonnesreponses, "" + nbmauvaisesreponses, "" + difficulteScore, "" + nbetoiles, "" + codeoperations);
        if (MainActivity.Companion.getJoueur4isplaying())
            bdd.insertGame(MainActivity.Companion.getJoueur4name(), "" + score, dateString, "" + nbbonnesreponses, "" + nbmauvaisesreponses, "" + difficulteScore, "" + nbetoiles, "" + codeoperations);
        bdd.close();

        // Counts finished games per difficulty, as the key "jeucalcul_<level>_end".
        FirebaseHelper.getShared().playerIncrementKey(this, "jeucalcul_" + AccueilPerso.Companion.getNiveaudifficulte() + "_end");

        // Stores the value from Helper.getHighScore for this difficulty in the player's
        // "highscore_calculs_<level>" entry.
        FirebaseHelper.getShared().playerSetInt(Helper.getHighScore(JeuQCM.this, difficulteScore), "highscore_calculs_" + AccueilPerso.Companion.getNiveaudifficulte());
    }


    // appelé par le timer (runnable)
    void myTimerAction() {
        // Runs once a second while the countdown is live: it takes one second off and shows the
        // new count.
        secondstofinish--; // secondes restantes
        thorloge.setText(String.format(Locale.ENGLISH, "%d", secondstofinish));

        // Beeps while fewer than five seconds remain, so the ticks showing 4, 3, 2, 1 and 0 each
        // beep, five in all.
        if ((secondstofinish < 5) && (!MainActivity.Companion.getSOUNDOFF()))
            MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID10(), 0.5f, 0.5f, 0, 0, 1.0f);

        // At zero the round ends. enpause is set so that onResume never restarts the count, the
        // answer, back and pause buttons stop taking clicks, and no further tick is posted.
        if (secondstofinish == 0) {
            enpause = true;
            bbutton1.setClickable(false);
            bbutton2.setClickable(false);
            bbutton3.setClickable(false);
            bbutton4.setClickable(false);
            backButton.setClickable(false);
            bpausebutton.setClickable(false);

            String message = "?";
            Map<String, String> parametres = Helper.getFlurryParams(this);

            // Picks the final message and its analytics value from the score: above 150 is
            // "great", 51 to 150 is "good", 50 or less is "try again". A score of exactly 150
            // counts as good.
            if (score > 150) {


                if (!MainActivity.Companion.getSOUNDOFF()) {
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID8(), 0.5f, 0.5f, 0, 0, 1.0f);
                }

                message = getString(R.string.great);
                parametres.put("Note finale", "great");
            } else if (score > 50) {
                if (!MainActivity.Companion.getSOUNDOFF()) {
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID8(), 0.5f, 0.5f, 0, 0, 1.0f);
                }
                message = getString(R.string.good);
                parametres.put("Note finale", "good");
            } else {

                if (!MainActivity.Companion.getSOUNDOFF()) {
                    MainActivity.Companion.getSoundPool().play(MainActivity.Companion.getSoundID9(), 0.3f, 0.3f, 0, 0, 1.0f);
                }
                message = getString(R.string.tryagain);
                parametres.put("Note finale", "try again");

            }
            // Saving comes after the message is chosen and before the high-score check below.
            savescores();

            // High scores and the game count live in the private preferences file "myDataStorage".
            SharedPreferences myDataStorage = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
            SharedPreferences.Editor myDataStorageEditor = myDataStorage.edit();

            // High scores are kept only outside training mode, with one score key and one name key
            // per difficulty level, 0 to 3.
            if (!AccueilPerso.Companion.getTrainingmode()) {
                if (AccueilPerso.Companion.getNiveaudifficulte() == 0) {
                    int HSScore = myDataStorage.getInt("HScalculs0score", 0);
                    // A stored 0, or a missing key read as 0, lets any score be written, even a
                    // score of 0, together with a player name.
                    if ((HSScore == 0) || (score > HSScore)) {

                        myDataStorageEditor.putInt("HScalculs0score", score);
                        // The four checks write the same name key, so when several players are
                        // flagged the last one checked, the highest-numbered player, is the name
                        // kept.
                        if (MainActivity.Companion.getJoueur1isplaying()) { // Tableau des meilleurs
                            myDataStorageEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur1name());
                        }
                        if (MainActivity.Companion.getJoueur2isplaying()) {
                            myDataStorageEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur2name());
                        }
                        if (MainActivity.Companion.getJoueur3isplaying()) {
                            myDataStorageEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur3name());
                        }
                        if (MainActivity.Companion.getJoueur4isplaying()) {
                            myDataStorageEditor.putString("HScalculs0name", MainActivity.Companion.getJoueur4name());
                        }

                        // OK confirme et sort
                        myDataStorageEditor.apply();
                    }
                }
                if (AccueilPerso.Companion.getNiveaudifficulte() == 1) {
                    int HSScore = myDataStorage.getInt("HScalculs1score", 0);
                    if ((HSScore == 0) || (score > HSScore)) {
                        myDataStorageEditor.putInt("HScalculs1score", score);
                        if (MainActivity.Companion.getJoueur1isplaying()) { // Tableau des meilleurs
                            myDataStorageEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur1name());
                        }
                        if (MainActivity.Companion.getJoueur2isplaying()) {
                            myDataStorageEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur2name());
                        }
                        if (MainActivity.Companion.getJoueur3isplaying()) {
                            myDataStorageEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur3name());
                        }
                        if (MainActivity.Companion.getJoueur4isplaying()) {
                            myDataStorageEditor.putString("HScalculs1name", MainActivity.Companion.getJoueur4name());
                        }
                        // OK confirme et sort
                        myDataStorageEditor.apply();
                    }
                }
                if (AccueilPerso.Companion.getNiveaudifficulte() == 2) {
                    int HSScore = myDataStorage.getInt("HScalculs2score", 0);
                    if ((HSScore == 0) || (score > HSScore)) {
                        myDataStorageEditor.putInt("HScalculs2score", score);
                        if (MainActivity.Companion.getJoueur1isplaying()) { // Tableau des meilleurs
                            myDataStorageEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur1name());
                        }
                        if (MainActivity.Companion.getJoueur2isplaying()) {
                            myDataStorageEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur2name());
                        }
                        if (MainActivity.Companion.getJoueur3isplaying()) {
                            myDataStorageEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur3name());
                        }
                        if (MainActivity.Companion.getJoueur4isplaying()) {
                            myDataStorageEditor.putString("HScalculs2name", MainActivity.Companion.getJoueur4name());
                        }
                        // OK confirme et sort
                        myDataStorageEditor.apply();
                    }
                }
                if (AccueilPerso.Companion.getNiveaudifficulte() == 3) {
                    int HSScore = myDataStorage.getInt("HScalculs3score", 0);
                    if ((HSScore == 0) || (score > HSScore)) {
                        myDataStorageEditor.putInt("HScalculs3score", score);
                        if (MainActivity.Companion.getJoueur1isplaying()) { // Tableau des meilleurs
                            myDataStorageEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur1name());
                        }
                        if (MainActivity.Companion.getJoueur2isplaying()) {
                            myDataStorageEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur2name());
                        }
                        if (MainActivity.Companion.getJoueur3isplaying()) {
                            myDataStorageEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur3name());
                        }
                        if (MainActivity.Companion.getJoueur4isplaying()) {
                            myDataStorageEditor.putString("HScalculs3name", MainActivity.Companion.getJoueur4name());
                        }
                        // confirmer commande
                        myDataStorageEditor.apply();
                    }
                }
            }


            // The panel is animated in from the top, then shown with the final message and both
            // tallies.
            Fonctions.appearfromtopwithovershoot(blockGameOver, 1500, 0.8f);
            blockGameOver.setVisibility(View.VISIBLE);
            messagefinal.setText(message);
            nbbonnesfinal.setText(String.format(Locale.ENGLISH, "%d", nbbonnesreponses));
            nbmauvaisesfinal.setText(String.format(Locale.ENGLISH, "%d", nbmauvaisesreponses));
            // OK is the only way out once the back and pause buttons are disabled; it plays the
            // click sound and closes the activity.
            okfinal.setOnClickListener(v -> {
                Helper.playClickSound();
                finish();
            });

            //-----------------------------------------------------
            // COMPTEUR DE PARTIES
            //-----------------------------------------------------

            int gameCount = myDataStorage.getInt("gamecount", 0);
            // apply() updates the in-memory preferences at once, so the read on the next line
            // already returns the new count: the third game reads 3.
            myDataStorageEditor.putInt("gamecount", gameCount + 1);
            myDataStorageEditor.apply();
            gameCount = myDataStorage.getInt("gamecount", 0); // nombre de parties jouées

            // The rating prompt appears on the 4th, 10th, 16th and 25th finished game, or on every
            // game while Parameters.shouldForceAskForRating is set.
            if ((gameCount == 4) || (gameCount == 10) || (gameCount == 16) || (gameCount == 25) || (Parameters.shouldForceAskForRating)) {
                askforrating();
            }

            // At these game counts a report is generated, and the count is added to parametres
            // before the finished-game event below sends them.
            if ((gameCount == 1) || (gameCount == 4) || (gameCount == 10) || (gameCount == 16) || (gameCount == 25) || (gameCount == 50)) {
                parametres.put("nbparties", "" + gameCount);
                Helper.generatereport(this);
            }

            AnalyticsHelper.updateUserProperties(JeuQCM.this);


            // Slot 0 of the table flags chooses the event name, as in onCreate.
            if (AccueilPerso.Companion.getTablemode()[0]) {
                    AnalyticsHelper.logEventAnalytics(JeuQCM.this, "Game Tables Finished", parametres);
                } else {
                    AnalyticsHelper.logEventAnalytics(JeuQCM.this, "Game QCM Finished", parametres);

                }


        } else {
            // Any count above zero schedules the next tick one second later, which makes the
            // countdown self-repeating.
            mHandlermytimer.postDelayed(mUpdateTimeTaskmytimer, 1000); // repart d'une seconde
        }
    }

    // mettre en pause
    void makepause() {
        // Shows a pause dialog that cannot be cancelled, so only Continue closes it. Continue
        // clears enpause, shows the operands again and, outside training mode, restarts the tick
        // one second later from the count still on screen.
        AlertDialog.Builder builderpause = new AlertDialog.Builder(this);
        builderpause.setTitle(getString(R.string.pause)).setCancelable(false).setPositiveButton(getString(R.string.oncontinue), (di, i) -> {
            enpause = false;
            tvnbALabel.setVisibility(View.VISIBLE);
            tvnbBLabel.setVisibility(View.VISIBLE);
            // Repart timer à partir du temps affiche à l'écran
            if (!AccueilPerso.Companion.getTrainingmode())
                mHandlermytimer.postDelayed(mUpdateTimeTaskmytimer, 1000);
        });

        AlertDialog alertpause = builderpause.create();
        alertpause.show();
    }


    // Creation
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Immersive flags are set first; onWindowFocusChanged sets them again whenever focus
        // returns.
        hideSystemUI();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.jeuqcm);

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

        bbutton1 = findViewById(R.id.button1);
        bbutton2 = findViewById(R.id.button2);
        bbutton3 = findViewById(R.id.button3);
        bbutton4 = findViewById(R.id.button4);


        // On displays shorter than 900 px the main layout's weight sum is set to 7.
        LinearLayout myLayout = findViewById(R.id.linearLayout);

        blockGameOver = findViewById(R.id.myGameOver);
        blockGameOver.setVisibility(View.INVISIBLE);

        // Display size in pixels, read to choose the layout weight and the font sizes just below.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int calc_width = size.x;
        int calc_height = size.y;

        if (calc_height < 900)
            myLayout.setWeightSum(7.0f);

        // Phones wider than 1100 px get 65-size text on the question labels, and the equals label
        // loses its margins.
        if (Helper.isSmartphone(this)) {
            if (calc_width > 1100) {
                Log.d(TAG, "setting font size to bigger");
                tvnbALabel.setTextSize(65);
                tvnbBLabel.setTextSize(65);
                tvoperandeLabel.setTextSize(65);
                tvbonnereponseLabel.setTextSize(65);
                tvreponseLabel.setTextSize(65);
                tvleegalLabel.setTextSize(65);

                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) tvleegalLabel.getLayoutParams();
                buttonLayoutParams.setMargins(0, 0, 0, 0);
                tvleegalLabel.setLayoutParams(buttonLayoutParams);
            }
        }

        // Back = vers Accueil perso
        backButton.setOnClickListener(v -> {
            // Leaving by back saves the round only in training mode, with score 0; outside
            // training mode leaving early stores nothing.
            Helper.playClickSound();
            if (AccueilPerso.Companion.getTrainingmode()) {
                savescores();
            }
            finish();
        }); // Retour page principale


        // Bouton A
        bbutton1.setOnClickListener(v -> {
            timefin = System.currentTimeMillis();
            // Taps within 1000 ms of timedebut are ignored, so a quick second tap cannot answer
            // again while the feedback shows (timedebut is 100 ms ahead after a right answer, 1000 ms
            // after a wrong one).
            // timedebut starts at 0, so the first question can be answered at once.
            if (timefin > timedebut + 1000) {
                // The button text becomes the answer that testeResultat compares with
                // resultatString.
                tvreponseLabel.setText(bbutton1.getText().toString()); // met le resultat
                testeResultat(); // teste le resultat
            }
        });

        // Bouton B
        bbutton2.setOnClickListener(v -> {
            // Same 1000 ms lock as button A; each button copies its own text into the answer
            // label.
            timefin = System.currentTimeMillis();
            if (timefin > timedebut + 1000) {
                tvreponseLabel.setText(bbutton2.getText().toString()); // met le resultat
                testeResultat(); // teste le resultat
            }
        });


        // Bouton C
        bbutton3.setOnClickListener(v -> {
            timefin = System.currentTimeMillis();
            if (timefin > timedebut + 1000) {
                tvreponseLabel.setText(bbutton3.getText().toString()); // met le resultat
                testeResultat(); // teste le resultat
            }
        });

        // Bouton D
        bbutton4.setOnClickListener(v -> {
            timefin = System.currentTimeMillis();
            if (timefin > timedebut + 1000) {
                tvreponseLabel.setText(bbutton4.getText().toString()); // met le resultat
                testeResultat(); // teste le resultat
            }
        });

        //  Bouton pour mode training
        bclockbutton.setOnClickListener(v -> {
            // Switches the running round to training mode: the pending tick is removed, clock and
            // score are hidden, and the shared flag is set. testeResultat, savescores and onResume
            // all read that flag later, so streaks stop and the countdown never comes back.
            mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer); // stoppe le timer
            bclockbutton.setVisibility(View.INVISIBLE);
            thorloge.setVisibility(View.INVISIBLE);
            tscoreLabel.setVisibility(View.INVISIBLE);
            AccueilPerso.Companion.setTrainingmode(true);
        });  // mode entraînement

        // Pause
        bpausebutton.setOnClickListener(v -> {
            Helper.playClickSound();
            // Pause removes the pending tick and hides both operands so the question cannot be
            // worked out while paused; makepause restores them.
            mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
            enpause = true;
            tvnbALabel.setVisibility(View.INVISIBLE);
            tvnbBLabel.setVisibility(View.INVISIBLE);
            makepause();
        }); // pause

        // Round counters start from zero here, the only place they are reset.
        score = 0;
        alasuite = 0;
        nbetoiles = 0;
        nbbonnesreponses = 0;
        nbmauvaisesreponses = 0;

        // code des opérations pour traiter en bdd
        // calcule le code unique des opérations
        codeoperations = 0;
        // Builds a bitmask of the settings: bits 0 to 3 for +, -, x and /, and bits 4 to 14 for
        // tables 2 to 12, where table n adds 2 to the power n + 2. With +, x and table 3 selected
        // the code is 1 + 4 + 32 = 37. Slot 0 of the table flags is not encoded.
        if (AccueilPerso.Companion.getAvecoperande()[0]) {
            codeoperations = 1;
        }
        if (AccueilPerso.Companion.getAvecoperande()[1]) {
            codeoperations += 2;
        }
        if (AccueilPerso.Companion.getAvecoperande()[2]) {
            codeoperations += 4;
        }
        if (AccueilPerso.Companion.getAvecoperande()[3]) {
            codeoperations += 8;
        }
        if (AccueilPerso.Companion.getTablemode()[2]) {
            codeoperations += 16;
        }
        if (AccueilPerso.Companion.getTablemode()[3]) {
            codeoperations += 32;
        }
        if (AccueilPerso.Companion.getTablemode()[4]) {
            codeoperations += 64;
        }
        if (AccueilPerso.Companion.getTablemode()[5]) {
            codeoperations += 128;
        }
        if (AccueilPerso.Companion.getTablemode()[6]) {
            codeoperations += 256;
        }
        if (AccueilPerso.Companion.getTablemode()[7]) {
            codeoperations += 512;
        }
        if (AccueilPerso.Companion.getTablemode()[8]) {
            codeoperations += 1024;
        }
        if (AccueilPerso.Companion.getTablemode()[9]) {
            codeoperations += 2048;
        }
        if (AccueilPerso.Companion.getTablemode()[10]) {
            codeoperations += 4096;
        }
        if (AccueilPerso.Companion.getTablemode()[11]) {
            codeoperations += 8192;
        }
        if (AccueilPerso.Companion.getTablemode()[12]) {
            codeoperations += 16384;
        }

        // A round lasts 80 seconds. The count is shown here, but the first tick is posted only in
        // onResume.
        secondstofinish = 80;
        thorloge.setText(String.format(Locale.ENGLISH, "%d", secondstofinish));
        // In training mode clock and score are hidden from the start, and onResume never posts a
        // tick.
        if (AccueilPerso.Companion.getTrainingmode()) { // mode entraînement
            bclockbutton.setVisibility(View.INVISIBLE);
            thorloge.setVisibility(View.INVISIBLE);
            tscoreLabel.setVisibility(View.INVISIBLE);
        }
        ismilygoodImageView.setVisibility(View.INVISIBLE);
        ismilybadImageView.setVisibility(View.INVISIBLE);
        iimagebarre.setVisibility(View.INVISIBLE);
        star1view.setVisibility(View.INVISIBLE);
        star2view.setVisibility(View.INVISIBLE);
        star3view.setVisibility(View.INVISIBLE);
        star4view.setVisibility(View.INVISIBLE);
        star5view.setVisibility(View.INVISIBLE);

        // Ajuste bouton suivant la taille de l'écran
        int boutonlargeur = (int) (MainActivity.Companion.getScreenwidth() * 0.35);
        // Buttons are 35 % of the screen width, and their height keeps a 120 by 80 ratio. On a
        // 1080 px wide screen a button is 378 by 252 px, and half the gap between buttons is 252 /
        // 8 = 31 px.
        int boutonhauteur = boutonlargeur * 80 / 120; // calcule la hauteur qui convient (proportion 120 x 80)
        // The four buttons form a 2 by 2 grid centred at half the width and three quarters of the
        // height. With a width of 1080, the left column starts at 540 - 31 - 378 = 131 and the
        // right one at 571.
        int centralx = MainActivity.Companion.getScreenwidth() / 2;
        int centraly = MainActivity.Companion.getScreenheight() * 3 / 4;
        int demiinterstice = boutonhauteur / 8;

        // Button 1 goes top left, button 2 top right, button 3 bottom left and button 4 bottom
        // right, each offset from the grid centre by half the gap.
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) bbutton1.getLayoutParams();
        buttonLayoutParams.width = boutonlargeur;
        buttonLayoutParams.height = boutonhauteur;
        buttonLayoutParams.setMargins(centralx - demiinterstice - boutonlargeur, centraly - demiinterstice - boutonhauteur, 0, 0);
        bbutton1.setLayoutParams(buttonLayoutParams);

        buttonLayoutParams = (RelativeLayout.LayoutParams) bbutton2.getLayoutParams();
        buttonLayoutParams.width = boutonlargeur;
        buttonLayoutParams.height = boutonhauteur;
        buttonLayoutParams.setMargins(centralx + demiinterstice, centraly - demiinterstice - boutonhauteur, 0, 0);
        bbutton2.setLayoutParams(buttonLayoutParams);

        buttonLayoutParams = (RelativeLayout.LayoutParams) bbutton3.getLayoutParams();
        buttonLayoutParams.width = boutonlargeur;
        buttonLayoutParams.height = boutonhauteur;
        buttonLayoutParams.setMargins(centralx - demiinterstice - boutonlargeur, centraly + demiinterstice, 0, 0);
        bbutton3.setLayoutParams(buttonLayoutParams);

        buttonLayoutParams = (RelativeLayout.LayoutParams) bbutton4.getLayoutParams();
        buttonLayoutParams.width = boutonlargeur;
        buttonLayoutParams.height = boutonhauteur;
        buttonLayoutParams.setMargins(centralx + demiinterstice, centraly + demiinterstice, 0, 0);
        bbutton4.setLayoutParams(buttonLayoutParams);

        // Starts from Helper's analytics parameter map and adds the difficulty and the operation
        // code for the start event.
        Map<String, String> analyticsParams = Helper.getFlurryParams(this);
        analyticsParams.put("Difficulty", "" + AccueilPerso.Companion.getNiveaudifficulte());
        analyticsParams.put("codeoperations", "" + codeoperations);

        // Large screens get a font size chosen by screen width: 480 gives 80, 600 gives 96, 720 or
        // 800 gives 68 at density 2.0 and 92 otherwise, and any other width gives 84. Normal
        // screens change only at a width of 720, which gives 60.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {

            int tailleFonte = 80;
            if (MainActivity.Companion.getScreenwidth() != 480) {
                tailleFonte = 84;
            }
            if (MainActivity.Companion.getScreenwidth() == 600) {
                tailleFonte = 96;
            }
            if ((MainActivity.Companion.getScreenwidth() == 720) || (MainActivity.Companion.getScreenwidth() == 800)) {
                if (getResources().getDisplayMetrics().density == 2.0)
                    tailleFonte = 68;
                else
                    tailleFonte = 92;
            }

            tvoperandeLabel.setTextSize(tailleFonte);
            tvbonnereponseLabel.setTextSize(tailleFonte);
            tvnbALabel.setTextSize(tailleFonte);
            tvnbBLabel.setTextSize(tailleFonte);
            tvreponseLabel.setTextSize(tailleFonte);
            tvleegalLabel.setTextSize(tailleFonte);

        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

            if (MainActivity.Companion.getScreenwidth() == 720) {
                int tailleFonte = 60;

                tvoperandeLabel.setTextSize(tailleFonte);
                tvbonnereponseLabel.setTextSize(tailleFonte);
                tvnbALabel.setTextSize(tailleFonte);
                tvnbBLabel.setTextSize(tailleFonte);
                tvreponseLabel.setTextSize(tailleFonte);
                tvleegalLabel.setTextSize(tailleFonte);

            }

        }
        // When the flag is on, the bold font asset goes to sixteen views. The second font below
        // then replaces it on the six question labels and the four buttons, so it stays only on
        // the tallies, the final panel and the score.
        if (Parameters.helvetica_enabled) {
            Typeface helveticaFont = Typeface.createFromAsset(this.getAssets(), "fonts/Helvetica-Bold.otf");
            tvnbALabel.setTypeface(helveticaFont);
            tvnbBLabel.setTypeface(helveticaFont);
            tvbonnereponseLabel.setTypeface(helveticaFont);
            tvleegalLabel.setTypeface(helveticaFont);
            tvoperandeLabel.setTypeface(helveticaFont);
            tvreponseLabel.setTypeface(helveticaFont);
            bbutton1.setTypeface(helveticaFont);
            bbutton2.setTypeface(helveticaFont);
            bbutton3.setTypeface(helveticaFont);
            bbutton4.setTypeface(helveticaFont);
            tvnbbonnesreponsesLabel.setTypeface(helveticaFont);
            tvnbmauvaisesreponsesLabel.setTypeface(helveticaFont);
            messagefinal.setTypeface(helveticaFont);
            nbbonnesfinal.setTypeface(helveticaFont);
            nbmauvaisesfinal.setTypeface(helveticaFont);
            tscoreLabel.setTypeface(helveticaFont);
        }


        // This font is applied in every case and always wins on the question labels and the answer
        // buttons.
        Typeface BorisBlackBloxxFont = Typeface.createFromAsset(this.getAssets(), "fonts/BorisBlackBloxx.ttf");
        tvnbALabel.setTypeface(BorisBlackBloxxFont);
        tvnbBLabel.setTypeface(BorisBlackBloxxFont);
        tvbonnereponseLabel.setTypeface(BorisBlackBloxxFont);
        tvleegalLabel.setTypeface(BorisBlackBloxxFont);
        tvoperandeLabel.setTypeface(BorisBlackBloxxFont);
        tvreponseLabel.setTypeface(BorisBlackBloxxFont);
        bbutton1.setTypeface(BorisBlackBloxxFont);
        bbutton2.setTypeface(BorisBlackBloxxFont);
        bbutton3.setTypeface(BorisBlackBloxxFont);
        bbutton4.setTypeface(BorisBlackBloxxFont);
        //  who is playing ?
        if (MainActivity.Companion.getJoueur1isplaying()) {
            // If several players are flagged, each later check overwrites "joueurplaying", so the
            // highest-numbered player is reported.
            analyticsParams.put("joueurplaying", "joueur 1");
        }
        if (MainActivity.Companion.getJoueur2isplaying()) {
            analyticsParams.put("joueurplaying", "joueur 2");
        }
        if (MainActivity.Companion.getJoueur3isplaying()) {
            analyticsParams.put("joueurplaying", "joueur 3");
        }
        if (MainActivity.Companion.getJoueur4isplaying()) {
            analyticsParams.put("joueurplaying", "joueur 4");
        }
        // The first question is drawn before the start event is logged; the countdown is not
        // posted here but in onResume, which follows onCreate.
        initializeQuestion(); // Commence le jeu
        if (AccueilPerso.Companion.getTablemode()[0]) {
            AnalyticsHelper.logEventAnalytics(JeuQCM.this, "Game Tables Started", analyticsParams);
            FirebaseHelper.getShared().playerIncrementKey(this, "gameTablesQCMStarted");
        } else {
            AnalyticsHelper.logEventAnalytics(JeuQCM.this, "Game QCM started", analyticsParams);
            FirebaseHelper.getShared().playerIncrementKey(this, "gameCalculsQCMStarted");
        }
        FirebaseHelper.getShared().playerIncrementKey(this, "jeucalcul_" + AccueilPerso.Companion.getNiveaudifficulte() + "_start");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes only the countdown tick, so no tick runs after the activity is destroyed.
        mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When Parameters.optimizeFirebase is set, FirebaseHelper goes offline while the activity
        // is stopped.
        if (Parameters.optimizeFirebase)
            FirebaseHelper.getShared().goOffline();

        // Removing the tick freezes the countdown while the activity is not visible;
        // secondstofinish keeps its value for onResume.
        mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // timer
        if (!AccueilPerso.Companion.getTrainingmode()) {
            // The countdown is not restarted in training mode, while paused, or after the game
            // ended, since game over leaves enpause true.
            // A pause without a stop left the tick posted: it is replaced, not doubled.
            mHandlermytimer.removeCallbacks(mUpdateTimeTaskmytimer);
            // A partly elapsed second is not carried over: the next decrement comes a full 1000 ms
            // after resume.
            if (!enpause) mHandlermytimer.postDelayed(mUpdateTimeTaskmytimer, 1000);

        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are set again each time the window regains focus, for example after the pause
        // dialog closes.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // Fullscreen and hidden navigation with sticky immersive mode: bars shown by a swipe hide
        // again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onBackPressed() {
        // Same behaviour as the on-screen back button: in training mode the round is saved with
        // score 0 before closing.
        if (AccueilPerso.Companion.getTrainingmode()) {
            savescores();
        }
        finish();
    }

}
