package com.i2c.mcpcc.secretquestions.responses

import com.i2c.mcpcc.base.BaseModel

/**
 * The security questions: how many the user answers (defLimit), the questions to choose from and
 * the user's saved answers (each answer encrypted, with its question).
 */
class SecretQuestionResponse : BaseModel() {
    var defLimit: String? = null
    var questionsList: List<Question>? = null
    var answersList: List<Answer>? = null

    class Question : BaseModel() {
        var questionId: String? = null
        var questionDesc: String? = null
    }

    class Answer : BaseModel() {
        var question: Question? = null
        var answer: String? = null
    }
}
