/*
 * Runs a background timer thread that calls onTimer on this object again and again, sleeping
 * nTimerInterval (default 1000) between calls, until the inherited abCanExit flag is set.
 * Subclasses override onTimer to do periodic work, and start and stop pass through to the single
 * AppTimer. Any exception from onTimer is caught and dropped, so one failing tick does not end the
 * loop.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.PropertiesExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.ThreadExt;

import java.util.Properties;

public abstract  class App extends PropertiesExt
{
    private int nTimerInterval = 1000;
    private AppTimer timer = new AppTimer(this);

    class AppTimer extends ThreadExt
    {
        private App app;
        public AppTimer(App app)
        {
            this.app = app;
        }

        @Override
        protected  void threadProc()
        {
            while(!abCanExit.get())
            {
                try
                {
                    app.onTimer();
                }
                catch(Exception ex)
                {
                }
                // The interval is read again on each pass, so a setTimerInterval call takes effect
                // at the next sleep.
                sleep(app.nTimerInterval);
            }
        }
    }

    public void setTimerInterval(int nTimerInterval)
    {
        this.nTimerInterval = nTimerInterval;
    }

    public Properties getProperties()
    {
        return this.properties;
    }

    public Return start()
    {
        return timer.start();
    }

    public void stop()
    {
        timer.stop();
    }

    public static void exit()
    {
        Runtime.getRuntime().exit(0);
    }

    public void onTimer()
    {

    }
}
