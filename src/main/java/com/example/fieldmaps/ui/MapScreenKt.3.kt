package com.example.fieldmaps.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The caller owns all three states; these fields only read and write them.
 */
@Composable
fun senhaFields(novaSenhaInput: MutableState<String>, confirmaSenhaInput: MutableState<String>,
                senhaAtualInput: MutableState<String>) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        OutlinedTextField(value = getSenhaAtual(senhaAtualInput),
            onValueChange = { onSenhaAtualChange(senhaAtualInput, it) }, modifier = Modifier.fillMaxWidth(),
            label = @Composable { Text("Senha atual") }, visualTransformation = PasswordVisualTransformation(),
            singleLine = true)
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedTextField(value = getNovaSenha(novaSenhaInput),
            onValueChange = { onNovaSenhaChange(novaSenhaInput, it) }, modifier = Modifier.fillMaxWidth(),
            label = @Composable { Text("Nova senha") }, visualTransformation = PasswordVisualTransformation(),
            singleLine = true)
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedTextField(value = getConfirmaSenha(confirmaSenhaInput),
            onValueChange = { onConfirmaSenhaChange(confirmaSenhaInput, it) }, modifier = Modifier.fillMaxWidth(),
            label = @Composable { Text("Confirmar nova senha") },
            supportingText = @Composable { confirmaSenhaSupportingText(novaSenhaInput, confirmaSenhaInput) },
            isError = getNovaSenha(novaSenhaInput) != getConfirmaSenha(confirmaSenhaInput) &&
                    getConfirmaSenha(confirmaSenhaInput).isNotEmpty(),
            visualTransformation = PasswordVisualTransformation(), singleLine = true)
    }
}

fun onSenhaAtualChange(senhaAtualInput: MutableState<String>, it: String) {
    setSenhaAtual(senhaAtualInput, it)
}

fun onNovaSenhaChange(novaSenhaInput: MutableState<String>, it: String) {
    setNovaSenha(novaSenhaInput, it)
}

fun onConfirmaSenhaChange(confirmaSenhaInput: MutableState<String>, it: String) {
    setConfirmaSenha(confirmaSenhaInput, it)
}

@Composable
fun confirmaSenhaSupportingText(novaSenhaInput: MutableState<String>, confirmaSenhaInput: MutableState<String>) {
    // Only warn once the confirmation field has some text in it
    if (getNovaSenha(novaSenhaInput) != getConfirmaSenha(confirmaSenhaInput) &&
        getConfirmaSenha(confirmaSenhaInput).isNotEmpty()
    ) {
        Text("As senhas não coincidem", color = MaterialTheme.colorScheme.error)
    }
}

@Composable
fun trocarSenhaButton(viewModel: MapViewModel?, usuarioId: Int, context: Context?,
                      novaSenhaInput: MutableState<String>, confirmaSenhaInput: MutableState<String>,
                      senhaAtualInput: MutableState<String>, exibirDialogSenha: MutableState<Boolean>) {
    Button(onClick = {
        trocarSenhaClick(viewModel, usuarioId, context, novaSenhaInput, confirmaSenhaInput,
            senhaAtualInput, exibirDialogSenha)
    }, content = @Composable { Text("Trocar") })
}

fun trocarSenhaClick(viewModel: MapViewModel?, usuarioId: Int, context: Context?,
                     novaSenhaInput: MutableState<String>, confirmaSenhaInput: MutableState<String>,
                     senhaAtualInput: MutableState<String>, exibirDialogSenha: MutableState<Boolean>) {
    // Only the new password and its confirmation are checked; the current one may be empty.
    // isNotBlank also rejects matching whitespace-only input such as "  ", which the error hint,
    // checking only emptiness, does not flag.
    if (getNovaSenha(novaSenhaInput) == getConfirmaSenha(confirmaSenhaInput) &&
        getNovaSenha(novaSenhaInput).isNotBlank()
    ) {
        // The inputs are read here, before the resets below. Those resets run as soon as this call
        // returns, with no outcome checked in this code. A null viewModel throws instead.
        viewModel!!.trocarSenha(usuarioId, getSenhaAtual(senhaAtualInput), getNovaSenha(novaSenhaInput))
        setExibirDialogSenha(exibirDialogSenha, false)
        setSenhaAtual(senhaAtualInput, "")
        setNovaSenha(novaSenhaInput, "")
        setConfirmaSenha(confirmaSenhaInput, "")
    } else {
        // Covers both a mismatch and a blank new password.
        Toast.makeText(context, "Verifique os campos da nova senha", Toast.LENGTH_SHORT).show()
    }
}

@Composable
fun cancelarSenhaButton(exibirDialogSenha: MutableState<Boolean>) {
    TextButton(onClick = { fecharDialogSenha(exibirDialogSenha) }, content = @Composable { Text("Cancelar") })
}

/**
 * Only hides the dialog. Typed text stays in the three states, whereas a successful change clears
 * them.
 */
fun fecharDialogSenha(exibirDialogSenha: MutableState<Boolean>) {
    setExibirDialogSenha(exibirDialogSenha, false)
}
