package com.selbedex.android;

// being written (helper H)
class DortarixBrowserActivity {
}
