/*
 * Keeps a process-wide in-memory map from root names to JSON objects, addressed by dot-separated
 * paths whose first segment picks the root and whose later segments walk into nested objects and
 * arrays. put2 creates missing intermediate objects and arrays on the way down, getValue reads
 * along the same kind of path, and remove deletes one leaf or a whole root. serialize writes the
 * header and every root, as JSON text, to the file "cf" in the app's files directory. deserialize
 * reads that file back only while the map is empty, so it must run before any put2 or the saved
 * data is never loaded. clear empties the map, nulls it, and deletes the file.
 */
package app.cashfree.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomStorage {

    public static CustomStorage instance;
    /**
     * Static, so it is shared by every caller; it is null after clear until getInstance or
     * deserialize makes a new one.
     */
    public static HashMap<String, JSONObject> cache = new HashMap<>();
    /**
     * Written first in the file and read back first, so both methods must handle it in the same
     * order.
     */
    public static String header = "";

    public static CustomStorage getInstance() {
        if (instance == null) {
            instance = new CustomStorage();
        }
        if (cache == null) {
            cache = new HashMap<>();
        }
        return instance;
    }

    public void deserialize(Activity activity) {
        Log.e("CustomStorage", "deserialize");
        if (cache == null) {
            cache = new HashMap<>();
        }
        // A non-empty map returns early, so values already in memory are never replaced by the
        // file's values or merged with them.
        if (cache.size() > 0) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(activity.getFilesDir().getPath() + "/cf");
            ObjectInputStream ois = new ObjectInputStream(fis);
            header = ois.readUTF();
            // The file holds the header string followed by a HashMap from root name to JSON text,
            // exactly as serialize writes it.
            HashMap<String, String> temp = (HashMap<String, String>) ois.readObject();
            for (String k : temp.keySet()) {
                cache.put(k, new JSONObject(temp.get(k)));
                Log.d("CustomStorage", k + " : loaded");
            }
            ois.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // Resolves a dot-separated path; a segment like name[i] indexes into an array.
    public Object getValue(String path) {
        String[] keys = path.split("\\.");
        // An unknown root gives null, and null fails every instanceof check below, so the whole
        // path returns null.
        Object obj = cache.get(keys[0]);
        for (int i = 1; i < keys.length; i++) {
            try {
                if (keys[i].contains("[") && keys[i].contains("]")) {
                    // For the segment "items[1]", index is 1 and keyName is "items"; an index past
                    // the end leaves obj unchanged.
                    int index = Integer.parseInt(keys[i].substring(keys[i].indexOf("[") + 1, keys[i].indexOf("]")));
                    String keyName = keys[i].substring(0, keys[i].indexOf("["));
                    if (obj instanceof JSONObject) {
                        if (index < ((JSONArray) ((JSONObject) obj).get(keyName)).length()) {
                            obj = (((JSONArray) ((JSONObject) obj).get(keyName)).get(index));
                        }
                    }
                } else {
                    if (obj instanceof JSONObject) {
                        // An absent key or a JSON null gives "", and since "" is not a JSONObject
                        // the later segments can't descend, so the path returns "".
                        if(((JSONObject)obj).isNull(keys[i])){
                            obj = "";
                        } else {
                            obj = ((JSONObject) obj).get(keys[i]);
                        }

                    }
                }
            } catch (JSONException e) {
            }
        }
        return obj;
    }


    // Stores a value at a dot-separated path; a segment ending in [] appends to an array.
    public void put2(String path, Object val) {
        // For put2("CASH_FREE.token", "x"), keys is ["CASH_FREE", "token"]: the root is created if
        // it is absent, the loop is skipped, and token is set on the root.
        String[] keys = path.split("\\.");
        if (!cache.containsKey(keys[0])) {
            cache.put(keys[0], new JSONObject());
        }

        Object obj = cache.get(keys[0]);

        // Walks every segment except the last, which is always the leaf key.
        for (int i = 1; i < keys.length - 1; i++) {
            try {
                // A segment such as "cards[]" fetches or creates the array "cards"; after that obj
                // is a JSONArray, so later intermediate segments are skipped.
                if (keys[i].contains("[]")) {
                    String keyName = keys[i].split("\\[")[0];
                    if (obj instanceof JSONObject) {
                        if(((JSONObject)obj).isNull(keyName)){
                            try {
                                ((JSONObject)obj).put(keyName,new JSONArray());
                            }catch(JSONException e){}

                        }
                        obj = ((JSONObject) obj).getJSONArray(keyName);
                    }
                } else {
                    if (obj instanceof JSONObject){
                        if(((JSONObject)obj).isNull(keys[i])){
                            try{
                                ((JSONObject)obj).put(keys[i],new JSONObject());
                            }catch(JSONException e){}

                        }
                        // If the key already holds something other than an object, obj becomes
                        // that value and the final put is skipped.
                        obj = ((JSONObject) obj).get(keys[i]);
                    }
                }
            } catch (JSONException e) {
            }
        }

        if (obj instanceof JSONObject) {
            try {
                ((JSONObject) obj).put(keys[keys.length - 1], val);
            } catch (JSONException e) {
            }

        }

        // Appending wraps the leaf in a new object, so put2("CASH_FREE.cards[].num", "1") appends
        // {"num":"1"} to cards.
        if (obj instanceof JSONArray) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(keys[keys.length - 1], val);
                ((JSONArray) obj).put(jsonObject);
            } catch (JSONException e) {
            }

        }
    }


    public void serialize(Activity activity) {
        Log.e("CustomStorage", "serialize");
        // An empty or null map writes nothing, so the existing file keeps its earlier content.
        if (cache != null && cache.size() > 0) {
            Iterator<String> iterator = cache.keySet().iterator();
            HashMap<String, String> temp = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (cache.get(key) != null) {
                    temp.put(key, cache.get(key).toString());
                }
            }

            try {
                File file = new File(activity.getFilesDir().getPath() + "/cf");
                boolean fileCreationFlag = true;
                if (!file.exists()) {
                    fileCreationFlag = file.createNewFile();
                }

                if (fileCreationFlag || file.exists()) {
                    // false truncates the file so that older, longer content can't remain after
                    // the new stream.
                    FileOutputStream fos = new FileOutputStream(file, false);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeUTF(header);
                    oos.writeObject(temp);
                    oos.flush();
                    oos.close();
                } else {
                    Log.e("CustomStorage", "File not found for serialization");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void clear(Context context) {
        if (cache != null) {
            cache.clear();
        }
        // Until getInstance recreates the map, calling getValue or put2 on an instance held from
        // before would throw on null.
        cache = null;
        File file = new File(context.getFilesDir().getPath() + "/cf");
        if (file.exists()) {
            file.delete();
        }

    }

    // Removes the value at a dot-separated path, as put2 stores it; a bare root name drops the whole entry.
    public void remove(String key) {
        // remove("CASH_FREE.token") resolves the parent "CASH_FREE" and deletes "token" from it;
        // remove("CASH_FREE") has no dot, so the whole root is dropped from the map.
        int dot = key.lastIndexOf('.');
        Object parent = dot < 0 ? null : getValue(key.substring(0, dot));
        if (parent instanceof JSONObject) {
            ((JSONObject) parent).remove(key.substring(dot + 1));
        } else {
            cache.remove(key);
        }
    }
}
