/*
 * Checks that launching MainGameAct shows the TextView that GameAct passes as its content view and
 * makes the activity the delegate's host. It also checks that the lookup of the game's class fails
 * in three cases: for a class name that does not exist, for a class that is not
 * LifecycleCallbacks, and for an application whose package holds no GameAct.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.game.GameAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.activity.ActivityDelegate;
import support.SdkTestBase;

public class MainGameActStartTest extends SdkTestBase {

    @Test
    public void launchShowsTheContentViewGameActSets() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        ViewGroup content = act.findViewById(android.R.id.content);
        assertEquals(GameAct.TEXT, ((TextView) content.getChildAt(0)).getText().toString());
        assertSame(act, ActivityDelegate.getInstance().getHost());
    }

    @Test
    public void aPackageWithoutGameActFails() {
        ActivityDelegate delegate = ActivityDelegate.getInstance();
        assertNull(delegate.createCallbacks("com.example.none.GameAct"));
        assertNull(delegate.createCallbacks("java.lang.Object"));
        Application other = new Application() {
            @Override
            public String getPackageName() {
                return "com.example.none";
            }
        };
        // Here initCallbacks does not return null; the missing class surfaces as a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> delegate.initCallbacks(other));
    }
}
