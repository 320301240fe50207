package com.aspose.threed;

import java.util.concurrent.CancellationException;

// Cancellation controller.
/** 
 Controller to cancel the representation conversion progress.
*/
public class Cancellation
{
    /**
     * 0 means running, 1 means cancel requested, and 2 means the cancellation exception has
     * already been thrown.
     */
    private int state = 0;

    /** 
     Cancel the conversion.
    */
    public void cancel()
    {
        // Cancelling after the exception was thrown has no effect, so it is thrown at most once.
        if (this.state == 0)
        {
            this.state = 1;
        }
    }

    static void checkCancelled(Cancellation ctrl)
    {
        // A null controller means the work cannot be cancelled.
        if (ctrl == null)
        {
            return;
        }

        if (ctrl.state == 1)
        {
            ctrl.state = 2;
            throw new CancellationException();
        }
    }
}
