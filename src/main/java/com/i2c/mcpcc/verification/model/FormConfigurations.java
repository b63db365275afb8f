package com.i2c.mcpcc.verification.model;

/**
 * How a verification screen (DynamicVerificationFragment) draws its form: the top label and the
 * button text; for a form of stored fields, whether it edits them and shows their stored values.
 */
public class FormConfigurations {
    private String labelText;
    private String buttonText;
    private boolean editMode;
    private boolean prefillValues;

    public String getLabelText() { return labelText; }
    public void setLabelText(String labelText) { this.labelText = labelText; }

    public String getButtonText() { return buttonText; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }

    public boolean isEditMode() { return editMode; }
    public void setEditMode(boolean editMode) { this.editMode = editMode; }

    public boolean isPrefillValues() { return prefillValues; }
    public void setPrefillValues(boolean prefillValues) { this.prefillValues = prefillValues; }
}
