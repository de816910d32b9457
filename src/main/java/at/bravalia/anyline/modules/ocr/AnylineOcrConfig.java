package at.bravalia.anyline.modules.ocr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Settings for {@link AnylineOcrHelper}. A custom script wins over a custom command file, which
 * wins over the scan mode. Numeric values left unset (min confidence and min char height -1,
 * max char height 0) are not sent to the engine.
 */
public class AnylineOcrConfig {

    public enum ScanMode {
        LINE, GRID
    }

    private ScanMode scanMode = ScanMode.LINE;
    private String customScript;
    private String customCmdFile;
    private boolean removeSmallContours;
    private boolean removeWhitespaces;
    private int minSharpness;
    private int charCountX;
    private int charCountY;
    private double charPaddingXFactor;
    private double charPaddingYFactor;
    private boolean brightTextOnDark;
    private int minConfidence = -1;
    private String[] tesseractLanguages = new String[0];
    private Map<String, String> tesseractParameters = Collections.emptyMap();
    private String validationRegex;
    private int minCharHeight = -1;
    private int maxCharHeight;

    public ScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public String getCustomScript() {
        return customScript;
    }

    public void setCustomScript(String customScript) {
        this.customScript = customScript;
    }

    /**
     * @return the asset path of a command file, read as the script
     */
    public String getCustomCmdFile() {
        return customCmdFile;
    }

    public void setCustomCmdFile(String customCmdFile) {
        this.customCmdFile = customCmdFile;
    }

    public boolean isRemoveSmallContours() {
        return removeSmallContours;
    }

    public void setRemoveSmallContours(boolean removeSmallContours) {
        this.removeSmallContours = removeSmallContours;
    }

    public boolean isRemoveWhitespaces() {
        return removeWhitespaces;
    }

    public void setRemoveWhitespaces(boolean removeWhitespaces) {
        this.removeWhitespaces = removeWhitespaces;
    }

    public int getMinSharpness() {
        return minSharpness;
    }

    public void setMinSharpness(int minSharpness) {
        this.minSharpness = minSharpness;
    }

    public int getCharCountX() {
        return charCountX;
    }

    public void setCharCountX(int charCountX) {
        this.charCountX = charCountX;
    }

    public int getCharCountY() {
        return charCountY;
    }

    public void setCharCountY(int charCountY) {
        this.charCountY = charCountY;
    }

    public double getCharPaddingXFactor() {
        return charPaddingXFactor;
    }

    public void setCharPaddingXFactor(double charPaddingXFactor) {
        this.charPaddingXFactor = charPaddingXFactor;
    }

    public double getCharPaddingYFactor() {
        return charPaddingYFactor;
    }

    public void setCharPaddingYFactor(double charPaddingYFactor) {
        this.charPaddingYFactor = charPaddingYFactor;
    }

    public boolean isBrightTextOnDark() {
        return brightTextOnDark;
    }

    public void setBrightTextOnDark(boolean brightTextOnDark) {
        this.brightTextOnDark = brightTextOnDark;
    }

    /**
     * @return the minimum confidence, -1 (not sent) if unset
     */
    public int getMinConfidence() {
        return minConfidence;
    }

    public void setMinConfidence(int minConfidence) {
        this.minConfidence = minConfidence;
    }

    /**
     * @param tesseractLanguages traineddata names, e.g. "eng.traineddata"
     */
    public void setTesseractLanguages(String... tesseractLanguages) {
        this.tesseractLanguages = tesseractLanguages;
    }

    /**
     * @return the languages as a JSON array, e.g. ["eng.traineddata"]
     */
    public String getTesseractLanguagesAsJsonString() {
        return new JSONArray(Arrays.asList(tesseractLanguages)).toString();
    }

    public void setTesseractParameters(Map<String, String> tesseractParameters) {
        this.tesseractParameters = tesseractParameters;
    }

    /**
     * @return the parameters as a JSON object, e.g. {"load_system_dawg":"F"}
     */
    public String getTesseractParametersAsJsonString() {
        return new JSONObject(tesseractParameters).toString();
    }

    public String getValidationRegex() {
        return validationRegex;
    }

    public void setValidationRegex(String validationRegex) {
        this.validationRegex = validationRegex;
    }

    /**
     * @return the minimum char height, -1 (not sent) if unset
     */
    public int getMinCharHeight() {
        return minCharHeight;
    }

    public void setMinCharHeight(int minCharHeight) {
        this.minCharHeight = minCharHeight;
    }

    /**
     * @return the maximum char height, 0 (not sent) if unset
     */
    public int getMaxCharHeight() {
        return maxCharHeight;
    }

    public void setMaxCharHeight(int maxCharHeight) {
        this.maxCharHeight = maxCharHeight;
    }
}
