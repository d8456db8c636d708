/*
 * Enumerates step display kinds: labels, buttons, images, and single or multiline text boxes.
 */
package com.dornevik.dornevik.controls;

enum StepType {
        LABEL_ONLY,
        FUNCTION_BUTTON,
        IMAGE_ONLY,
        IMAGE_STRETCH,
        IMAGE_ZOOM,
        TEXTBOX,
        IMAGE_FUNCTION_BUTTON,
        MULTILINE_TEXTBOX
    }
