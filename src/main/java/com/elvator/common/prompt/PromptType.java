package com.elvator.common.prompt;

/**
 * Scene a prompt is spoken in; the speak service is told the scene by its name.
 */
public enum PromptType {
    DMEditer,
    InCall,
    EditText
}
