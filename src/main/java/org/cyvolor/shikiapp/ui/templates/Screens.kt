/*
 * Full-screen placeholder composables: a centered spinner shown during loading, and a centered
 * error text with a retry button that runs the caller's callback.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
  // The caller's modifier comes first and fillMaxSize is chained after it, so the box always fills
  // the available space.
  Box(
      modifier = modifier.fillMaxSize(),
      contentAlignment = Alignment.Center
  ) {
    CircularProgressIndicator()
  }
}

/**
 * ErrorScreen takes no modifier and always fills the whole space; the default onClick is empty, so
 * the button does nothing unless a callback is passed.
 */
@Composable
fun ErrorScreen(
        onClick: () -> Unit = {}
) {
  Column(
          modifier = Modifier.fillMaxSize(),
          verticalArrangement = Arrangement.Center,
          horizontalAlignment = Alignment.CenterHorizontally
  ){
    Text("Ошибка загрузки!")
    Button(onClick = onClick) {
      Text("Повторить")
    }
  }
}
