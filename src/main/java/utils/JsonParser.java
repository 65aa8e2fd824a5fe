/*
 * Turns JSON array text from the server into model arrays. Each method parses the whole string as
 * a JSONArray, sizes the result to its length and fills it element by element. On a JSONException
 * the method prints the trace and returns what it has. That is null when the string itself is not
 * an array. If a later element fails, it is an array whose slots from that element onward stay
 * null.
 */
package utils;

import models.DeviceFigure;
import models.Figure;
import models.Package;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static Figure[] parseVideo(String response) {
        JSONArray mJson;
        Figure[] figures = null;

        try {
            mJson = new JSONArray(response);
            figures = new Figure[mJson.length()];

            for (int i = 0; i < mJson.length(); i++) {
                JSONObject jsonVideo = mJson.getJSONObject(i);

                // Every key must be present, or getString throws and ends the loop. The seventh
                // argument is fixed at 0, and cursorToFigure fills the same position from the
                // isPurchased column.
                Figure figure = new Figure(jsonVideo.getString("name"),
                        jsonVideo.getString("cost"),
                        jsonVideo.getString("category"),
                        jsonVideo.getString("level"),
                        jsonVideo.getString("scene_description"),
                        jsonVideo.getString("scene_number"), 0);

                figures[i] = figure;
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return figures;
    }

    public static Package[] parsePackages(String response) {
        JSONArray mJson;
        Package[] packages = null;

        try {
            mJson = new JSONArray(response);
            packages = new Package[mJson.length()];

            for (int i = 0; i < mJson.length(); i++) {
                JSONObject jsonPackage = mJson.getJSONObject(i);

                // The figures value is passed as a single string, and PackagesDataSource later
                // stores it through getFiguresUnparsed.
                Package mPackage = new Package(jsonPackage.getString("id"),
                        jsonPackage.getString("category_name"),
                        jsonPackage.getString("unique_name"),
                        jsonPackage.getString("priceofpackage"),
                        jsonPackage.getString("isactive"),
                        jsonPackage.getString("figures"));

                packages[i] = mPackage;
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return packages;
    }

    public static String[] getSoundUrls(String response) {
        JSONArray mJson;
        String[] sounds = null;
        try {
            mJson = new JSONArray(response);
            sounds = new String[mJson.length()];

            for (int i = 0; i < mJson.length(); i++) {
                // Elements keep their order, e.g. ["a.mp3","b.mp3"] yields a two-element array
                // with "a.mp3" first.
                sounds[i] = mJson.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sounds;

    }

    public static DeviceFigure[] parseDeviceFigures(String response) {
        JSONArray mJson;
        DeviceFigure[] deviceFigures = null;

        try {
            mJson = new JSONArray(response);
            deviceFigures = new DeviceFigure[mJson.length()];

            for (int i = 0; i < mJson.length(); i++) {
                JSONObject jsonDeviceFigure = mJson.getJSONObject(i);

                // The first argument is the constant "1" for every element; only figure and
                // encrypt_key come from the JSON.
                DeviceFigure deviceFigure = new DeviceFigure("1",
                        jsonDeviceFigure.getString("figure"),
                        jsonDeviceFigure.getString("encrypt_key"));

                deviceFigures[i] = deviceFigure;
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return deviceFigures;
    }
}
