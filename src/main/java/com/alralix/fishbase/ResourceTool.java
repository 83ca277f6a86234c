/*
 * Looks up a resource id by reflection on the app's generated R class, returning 0 when the class,
 * nested class or field is missing.
 */
package com.alralix.fishbase;

import android.content.Context;

public class ResourceTool {
    public static int getIdByName(Context context, String className, String name) {
        String packageName = context.getPackageName();
        Class r = null;
        int id = 0;
        try {
            r = Class.forName(packageName + ".R");
            Class[] classes = r.getClasses();
            Class desireClass = null;

            for (int i = 0; i < classes.length; ++i) {
                // Nested class names have the form package.R$string, so the part after $ is
                // compared; getIdByName(ctx, "string", "app_name") picks R$string and reads its
                // app_name field.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if(desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }
}
