// Stand-in for the NoCropper library (com.fenchtose.nocropper, not served by Maven Central): a
// cropper's zoom and offset, to restore a crop later (here always the unzoomed view).
package com.fenchtose.nocropper;

public class CropMatrix {
}
