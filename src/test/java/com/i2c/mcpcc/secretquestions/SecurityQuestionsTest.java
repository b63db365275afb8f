/*
 * Checks the security-questions screen against the server's stored answers: the saved pairs are
 * shown, a changed question and answer are saved, and choosing one question twice is refused with
 * the stored pair left as it was. storedAnswers reads the signed-in user's list from the server
 * state, where index 1 holds the pair edited through the second question and answer widgets.
 */
package com.i2c.mcpcc.secretquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/** Security questions: John's saved questions and answers from the server, changed and saved. */
public class SecurityQuestionsTest extends AppTestBase {

    private JsonArray storedAnswers() {
        return server.state().seed("security_questions").getAsJsonObject()
                .getAsJsonObject("answers").getAsJsonArray("jsmith");
    }

    @Test
    public void theSavedAnswersShowAndAChangeIsSaved() {
        signInAsJohn();
        openMenu("m_SecurityQuestions");
        assertTrue(text("secretQuestion2"), text("secretQuestion2").contains("In which city were you born?"));
        assertTrue(text("secretAnswer2"), text("secretAnswer2").contains("Boston"));
        tap("secretQuestion2");
        // Chooses question 3 in the opened dropdown for the second answer.
        tap("3");
        type("secretAnswer2", "Beetle");
        tap("btnSaveSecretQuestions");
        assertEquals("Your security questions have been saved.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertEquals("3", storedAnswers().get(1).getAsJsonObject().get("questionId").getAsString());
        assertEquals("Beetle", storedAnswers().get(1).getAsJsonObject().get("answer").getAsString());
    }

    @Test
    public void aQuestionChosenTwiceIsRefused() {
        signInAsJohn();
        openMenu("m_SecurityQuestions");
        tap("secretQuestion2");
        // Question 1 is already used by the first answer, so saving is refused and the stored
        // second pair keeps question 2.
        tap("1");
        tap("btnSaveSecretQuestions");
        assertEquals("Please choose a different question for each answer.", text("genericDlgMessage"));
        assertEquals("2", storedAnswers().get(1).getAsJsonObject().get("questionId").getAsString());
    }
}
