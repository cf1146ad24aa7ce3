/*
 * Draws the login form and turns LoginState into what the user sees. While Carregando, a progress
 * spinner replaces the Entrar button. For Erro, the message appears below it. The screen keeps
 * only the typed e-mail and password. A tap hands both to onEntrar, and the caller answers with a
 * new state.
 */
package com.example.fieldmaps.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LoginScreen(estado: LoginState, onEntrar: (String, String) -> Unit) {
    // rememberSaveable keeps the typed text across rotation and activity recreation, where plain
    // remember would lose it.
    var email by rememberSaveable { mutableStateOf("") }
    var senha by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("FieldMaps", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("E-mail") },
            singleLine = true
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = senha,
            onValueChange = { senha = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Senha") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true
        )
        Spacer(Modifier.height(16.dp))
        if (estado is LoginState.Carregando) {
            CircularProgressIndicator()
        } else {
            // The e-mail is trimmed, so leading or trailing spaces from the keyboard do not break
            // the login, but the password is sent exactly as typed. Because the button is gone
            // during Carregando, a second request cannot be started from this screen.
            Button(onClick = { onEntrar(email.trim(), senha) }, modifier = Modifier.fillMaxWidth()) {
                Text("Entrar")
            }
        }
        // Erro keeps the button visible, so the user can correct the fields and press Entrar
        // again.
        if (estado is LoginState.Erro) {
            Spacer(Modifier.height(12.dp))
            Text(estado.mensagem, color = MaterialTheme.colorScheme.error)
        }
    }
}
