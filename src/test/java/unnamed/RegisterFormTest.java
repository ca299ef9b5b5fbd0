package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegisterFormTest {

    @Test
    public void eachCodeShowsItsOwnTextAndOtherRepliesAreShownAsTheyCame() throws Exception {
        Phone.start();
        assertEquals("NICKNAME ALREADY REGISTERED. Please use other nickname",
                RegisterForm.getResponseMessage(null, "228"));
        String notice = "Please check your GPRS setting, as well as the GPRS setting for JAVA in accordance"
                + " with your celullar operator.";
        assertEquals(notice, RegisterForm.getResponseMessage(null, notice));
    }
}
