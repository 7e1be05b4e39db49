/*
 * Loads an object by its fully qualified class name through reflection and returns it cast to
 * whatever type the caller expects. Any failure to find or build the class gives null after a
 * debug log line.
 */
package com.ad4screen.sdk.plugins;

import com.ad4screen.sdk.Log;

public class PluginLoader
{
    public static <T> T getPlugin(String className)
    {
        try
        {
            Class<?> cls = Class.forName(className);
            // newInstance needs an accessible no-argument constructor; a missing class, an
            // abstract class or a throwing constructor all end in the catch block.
            Object o = cls.newInstance();
            Log.debug("PluginLoader|" + className + " loaded");
            // The cast is unchecked, so a wrong type fails at the caller's assignment, not here.
            return (T) o;
        }
        catch (Exception ex)
        {
            // plugin class missing or not instantiable: reported below
        }
       
       Log.debug("PluginLoader|" + className + " not found");
        return null;
    }
}
