/*
 * Exercises the scanning views and the OCR helper without a camera by playing the engine's side by
 * hand. A test takes the AnylineListener from a view's or helper's controller, reports variables
 * with onReportsVariable, and ends the run with onFinishedWithOutput or onAbortRun. It then checks
 * what reached the callback. Energy and MRZ callbacks write into the shared got array, while OCR
 * callbacks land in an Ocr instance. Robolectric supplies the activity that every view and helper
 * is built on.
 */
package ir.zaldeto.abfa.abfaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import at.bravalia.anyline.AnylineController;
import at.bravalia.anyline.AnylineListener;
import at.bravalia.anyline.camera.AnylineViewConfig;
import at.bravalia.anyline.core.Reporter;
import at.bravalia.anyline.core.RunFailure;
import at.bravalia.anyline.core.Vector_Contour;
import at.bravalia.anyline.models.AnylineImage;
import at.bravalia.anyline.models.AnylineResult;
import at.bravalia.anyline.modules.energy.EnergyScanView;
import at.bravalia.anyline.modules.energy.EnergyScanView.ScanMode;
import at.bravalia.anyline.modules.mrz.Identification;
import at.bravalia.anyline.modules.mrz.MrzScanView;
import at.bravalia.anyline.modules.ocr.AnylineOcrBaseListener;
import at.bravalia.anyline.modules.ocr.AnylineOcrConfig;
import at.bravalia.anyline.modules.ocr.AnylineOcrError;
import at.bravalia.anyline.modules.ocr.AnylineOcrHelper;
import at.bravalia.anyline.modules.ocr.AnylineOcrResult;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Rect;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanModulesTest {

    /**
     * JUnit creates a new instance of the class for each test method, so every test gets a fresh
     * activity and a fresh got array.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The energy callback fills the slots in order: mode, result, image, full frame. The MRZ test
     * reuses slots 0 and 1 for the identification and the image. The energy callback assigns all
     * four slots on every call, so no value from an earlier mode in the loop survives to the next
     * check.
     */
    final Object[] got = new Object[4];

    /**
     * The height is fixed at 10 pixels and only the width varies, so a test can tell which image
     * reached a callback by its width: for example 640 for the reported image against 1280 for the
     * full frame.
     */
    static AnylineImage image(int width) {
        return new AnylineImage(Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888));
    }

    /**
     * The callback copies its four arguments into got, so a test reads the outcome right after
     * driving the controller's listener.
     */
    EnergyScanView energyView() {
        EnergyScanView view = new EnergyScanView(activity, null);
        view.initAnyline("", (mode, result, image, full) -> {
            got[0] = mode;
            got[1] = result;
            got[2] = image;
            got[3] = full;
        });
        return view;
    }

    /** Keeps what the OCR helper hands its caller. */
    class Ocr implements AnylineOcrBaseListener {
        AnylineOcrResult result;
        AnylineOcrError error;
        /**
         * Keyed by variable name, so a repeated key keeps only the last value reported.
         */
        final Map<String, Object> reports = new HashMap<>();

        public void onResult(AnylineOcrResult r) {
            result = r;
        }

        /**
         * The message is dropped and only the error kind is kept; ocrErrorCodes compares just
         * that.
         */
        public void onAbortRun(AnylineOcrError e, String message) {
            error = e;
        }

        public void onReport(String key, Object value) {
            reports.put(key, value);
        }
    }

    /** A finished meter run hands the mode, the reading, a kept clone of the image and the full frame. */
    @Test
    public void energyRunHandsReadingAndImages() {
        EnergyScanView view = energyView();
        view.setScanMode(ScanMode.DIGITAL_METER);
        AnylineImage frame = image(1280);
        AnylineImage last = image(640);
        view.setLastFullSizeFrame(frame);
        // The controller's listener is the entry the engine calls, so calling it directly plays
        // one scan run.
        AnylineListener engine = view.getAnylineController().getListener();
        // Reported before the finish, so the view has an image to hand on with the result.
        engine.onReportsVariable("$image", last);
        engine.onFinishedWithOutput(new AnylineResult(Map.of("$result", "004512")));
        assertEquals(ScanMode.DIGITAL_METER, got[0]);
        assertEquals("004512", got[1]);
        // The full frame is passed on as the same instance, whereas slot 2 holds a copy of the
        // width-640 reported image.
        assertSame(frame, got[3]);
        AnylineImage clone = (AnylineImage) got[2];
        assertEquals(640, clone.getWidth());
        // A second $image report replaces the kept image. The old bitmap is then recycled, while
        // the copy already handed to the callback keeps a bitmap of its own.
        engine.onReportsVariable("$image", image(8));
        assertTrue(last.getBitmap().isRecycled());
        assertFalse(clone.getBitmap().isRecycled());
    }

    /** Every mode: its command file, folder, cutout ratio, result key, full frame or none; heat regexes. */
    @Test
    public void energyModeGroups() {
        EnergyScanView view = energyView();
        view.setLastFullSizeFrame(image(1280));
        AnylineController controller = view.getAnylineController();
        // Every ScanMode value falls into one of five groups by name: BARCODE, SERIAL_NUMBER,
        // names starting with HEAT, DIGITAL_METER, and all others, which are expected to behave as
        // analog meters.
        for (ScanMode mode : ScanMode.values()) {
            view.setScanMode(mode);
            String name = mode.name();
            boolean barcode = mode == ScanMode.BARCODE, serial = mode == ScanMode.SERIAL_NUMBER;
            // Heat modes count as digital for the cutout ratio but have their own command file, so
            // the file check below tests heat before digital.
            boolean heat = name.startsWith("HEAT"), digital = heat || mode == ScanMode.DIGITAL_METER;
            assertEquals(name, barcode ? "ean" : serial ? "energy_serial" : heat ? "digital_heat_meter"
                    : digital ? "digital_meter" : "analog_meter", controller.getCmdFile());
            assertEquals(barcode ? "anyline/module_barcode" : "anyline/module_energy", controller.getCmdFolder());
            // The expected ratios are barcode 1.25, serial 4.5, digital and heat 2.25, and every
            // other mode 4.3. The delta of 0 demands an exact float match.
            assertEquals(name, barcode ? 1.25f : serial ? 4.5f : digital ? 2.25f : 4.3f,
                    view.getConfig().getCutoutRatio(), 0);
            if (heat) {
                // A heat mode's last name character sets the digit count before the point. For a
                // name ending in 5 this builds {5}, so the expected patterns become
                // ^(\d{5})(\d{0,3}) and ^(\d{5})\.(\d{0,3}).
                String digits = "{" + name.charAt(name.length() - 1) + "}";
                assertEquals("^(\\d" + digits + ")(\\d{0,3})",
                        controller.getStartVariables().get("$regexGroupBeforeAndAfterThePointString"));
                assertEquals("^(\\d" + digits + ")\\.(\\d{0,3})",
                        controller.getStartVariables().get("$validationRegexString"));
            }
            // Each iteration reports a fresh image, so every finish has one to hand on.
            controller.getListener().onReportsVariable("$image", image(40));
            controller.getListener().onFinishedWithOutput(
                    new AnylineResult(Map.of("$result", "r", "ean", "e", "serial_number", "s")));
            assertEquals(name, barcode ? "e" : serial ? "s" : "r", got[1]);
            // Barcode and serial runs pass null as the full frame even though one was set before
            // the loop; all other modes pass it on.
            assertEquals(name, barcode || serial, got[3] == null);
        }
    }

    /** Reporting switches of the energy view and the OCR helper, cancel clearing feedback, cancel-on-result. */
    @Test
    public void reportingSwitchesAndCancel() {
        EnergyScanView view = energyView();
        // Reporter is a single shared instance, so the switch set last wins for both the view and
        // the helper: the helper's true replaces the view's false.
        view.setReportingEnabled(false);
        assertFalse(Reporter.getInstance().isReportingEnabled());
        AnylineOcrHelper helper = new AnylineOcrHelper(activity);
        helper.setReportingEnabled(true);
        assertTrue(Reporter.getInstance().isReportingEnabled());

        // A $contours report gives the view feedback to hold, and cancelScanning clears it back to
        // null.
        view.getAnylineController().getListener().onReportsVariable("$contours", new Vector_Contour());
        assertNotNull(view.getFeedback());
        view.cancelScanning();
        assertNull(view.getFeedback());

        // The value set before initAnyline is found on the controller afterwards, and the later
        // false shows that the setter also updates it after init.
        helper.setCancelOnResult(true);
        helper.initAnyline("", new Ocr());
        assertTrue(helper.getAnylineController().isCancelOnResult());
        helper.setCancelOnResult(false);
        assertFalse(helper.getAnylineController().isCancelOnResult());
    }

    /** A finished MRZ run hands an Identification of the result and a clone of the image. */
    @Test
    public void mrzRunHandsIdentificationAndImage() {
        MrzScanView view = new MrzScanView(activity, null);
        // The MRZ callback takes two arguments, stored in got[0] and got[1].
        view.initAnyline("", (data, image) -> {
            got[0] = data;
            got[1] = image;
        });
        AnylineImage last = image(300);
        view.getAnylineController().getListener().onReportsVariable("$image", last);
        view.getAnylineController().getListener().onFinishedWithOutput(
                new AnylineResult(Map.of("documentNumber", "P1234567", "surNames", "KARIMI")));
        Identification id = (Identification) got[0];
        assertEquals("P1234567", id.getDocumentNumber());
        assertEquals("KARIMI", id.getSurNames());
        // Together with the width check, this shows that a copy of the reported image is handed on
        // rather than the instance itself.
        assertNotSame(last, got[1]);
        assertEquals(300, ((AnylineImage) got[1]).getWidth());
    }

    /** MRZ cutout ratio is forced to 1.47; auto-flash levels only with flash mode AUTO. */
    @Test
    public void mrzForcedRatioAndAutoFlash() {
        MrzScanView view = new MrzScanView(activity, null);
        // Before any config with flash mode AUTO is given, no auto-flash levels are returned.
        assertNull(view.getLevelsForAutoFlash());
        AnylineViewConfig config = new AnylineViewConfig();
        config.setCutoutRatio(3f);
        config.setFlashMode(AnylineViewConfig.FlashMode.AUTO);
        view.setConfig(config);
        // The requested ratio of 3 does not hold: the MRZ view keeps 1.47 whatever ratio the
        // config asks for.
        assertEquals(1.47f, view.getConfig().getCutoutRatio(), 0);
        assertArrayEquals(new int[] {120, 200, 4, 25}, view.getLevelsForAutoFlash());
        assertArrayEquals(new int[] {5, 10, 10, 20}, view.getCountsForAutoFlash());
    }

    /** An OCR run's result carries the text, the image and the thresholded image. */
    @Test
    public void ocrResultCarriesTextAndImages() {
        AnylineOcrHelper helper = new AnylineOcrHelper(activity);
        Ocr ocr = new Ocr();
        helper.initAnyline("", ocr);
        AnylineListener engine = helper.getAnylineController().getListener();
        // Unlike the energy and MRZ views, the OCR result hands on this same instance, as the
        // assertSame below checks.
        AnylineImage last = image(200);
        engine.onReportsVariable("$image", last);
        engine.onReportsVariable("$resizeWidth", 100);
        engine.onReportsVariable("$cropRect", new Rect(0, 0, 10, 10));
        engine.onReportsVariable("$thresholdedImage", image(100));
        // Reported variables also reach the listener's onReport, which is how reports holds the
        // $thresholdedImage and $sharpness entries checked below.
        engine.onReportsVariable("$sharpness", 75);
        engine.onFinishedWithOutput(new AnylineResult(Map.of("text", "AB-1234")));
        assertEquals("AB-1234", ocr.result.getText());
        assertSame(last, ocr.result.getImage());
        assertEquals(100, ocr.result.getThresholdedImage().getWidth());
        assertNotNull(ocr.reports.get("$thresholdedImage"));
        assertEquals(75, ocr.reports.get("$sharpness"));
    }

    /** Engine error codes map to their OCR errors; others, as the licence failure, to OTHER. */
    @Test
    public void ocrErrorCodes() {
        AnylineOcrHelper helper = new AnylineOcrHelper(activity);
        Ocr ocr = new Ocr();
        helper.initAnyline("", ocr);
        // These are parallel arrays, so codes[i] must map to errors[i], for example 5011 to
        // SHARPNESS_NOT_REACHED. Each abort overwrites ocr.error, so each check sees only the
        // latest one.
        int[] codes = {5006, 5011, 5014, 5016, 5017};
        AnylineOcrError[] errors = {AnylineOcrError.RESULT_NOT_VALID, AnylineOcrError.SHARPNESS_NOT_REACHED,
                AnylineOcrError.CONFIDENCE_NOT_REACHED, AnylineOcrError.NO_LINES_FOUND, AnylineOcrError.NO_TEXT_FOUND};
        for (int i = 0; i < codes.length; i++) {
            helper.getAnylineController().getListener().onAbortRun(new RunFailure(codes[i], ""));
            assertEquals(errors[i], ocr.error);
        }
        // Starting the controller fails on the licence with a code outside the table, and the
        // helper reports that as OTHER.
        helper.getAnylineController().start();
        assertEquals(AnylineOcrError.OTHER, ocr.error);
    }

    /** A GRID config given before init, then LINE, custom script and custom command file configs. */
    @Test
    public void ocrConfigKinds() throws Exception {
        AnylineOcrHelper helper = new AnylineOcrHelper(activity);
        AnylineOcrConfig config = new AnylineOcrConfig();
        config.setScanMode(AnylineOcrConfig.ScanMode.GRID);
        config.setCharCountX(8);
        config.setBrightTextOnDark(true);
        config.setMinConfidence(60);
        // The config is given before initAnyline, and init applies it to the controller checked
        // below.
        helper.setAnylineOcrConfig(config);
        helper.initAnyline("", new Ocr());
        AnylineController controller = helper.getAnylineController();
        Map<String, Object> vars = controller.getStartVariables();
        assertEquals("anyline_ocr_grid", controller.getCmdFile());
        assertEquals(8, vars.get("$elementCountX"));
        // A true boolean option reaches the engine as the integer 1.
        assertEquals(1, vars.get("$isBrightTextOnDark"));
        assertEquals(60, vars.get("$minConfidence"));
        // An option that was never set is left out of the start variables rather than sent with a
        // default value.
        assertFalse(vars.containsKey("$minCharHeight"));

        config.setScanMode(AnylineOcrConfig.ScanMode.LINE);
        config.setRemoveSmallContours(true);
        // Zero counts as a set value: unlike an unset option, it appears as $minCharHeight 0.
        config.setMinCharHeight(0);
        // Reapplying the same config object updates the controller fetched earlier. The vars map
        // read before this call shows the new entries, so it is the controller's live map.
        helper.setAnylineOcrConfig(config);
        assertEquals("anyline_ocr_line", controller.getCmdFile());
        assertEquals(1, vars.get("$removeSmallContours"));
        assertEquals(0, vars.get("$minCharHeight"));
        assertFalse(vars.containsKey("$maxCharHeight"));

        // A custom command file name is read from the assets, and its contents become the
        // controller's script.
        config.setCustomCmdFile("sample_ocr.ale");
        helper.setAnylineOcrConfig(config);
        assertEquals("// sample custom OCR command file\n", controller.getScript());
        // A custom script replaces the script from the custom file. After it is set, the
        // controller has no command file.
        config.setCustomScript("$x = 1;");
        helper.setAnylineOcrConfig(config);
        assertEquals("$x = 1;", controller.getScript());
        assertNull(controller.getCmdFile());
    }

    /** copyTrainedData copies the asset into the OCR module's tessdata folder. */
    @Test
    public void copyTrainedDataIntoTessdata() throws Exception {
        // The asset is copied under filesDir at anyline/module_anyline_ocr/tessdata, keeping its
        // file name.
        AnylineOcrHelper.copyTrainedData(activity, "sample.traineddata", null);
        File copied = new File(activity.getFilesDir(), "anyline/module_anyline_ocr/tessdata/sample.traineddata");
        assertEquals("sample traineddata: a small stand-in file to copy\n", Files.readString(copied.toPath()));
    }
}
