/*
 * Runs the login call on viewModelScope and publishes every step as a LoginState through a
 * read-only StateFlow that the login screen observes.
 */
package com.example.fieldmaps.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.fieldmaps.model.LoginRequest
import com.example.fieldmaps.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

sealed class LoginState {
    object Inicial : LoginState()
    object Carregando : LoginState()
    data class Sucesso(val usuarioId: Int, val empresaId: Int, val nome: String) : LoginState()
    data class Erro(val mensagem: String) : LoginState()
}

class LoginViewModel : ViewModel() {

    private val _estado = MutableStateFlow<LoginState>(LoginState.Inicial)
    val estado: StateFlow<LoginState> = _estado.asStateFlow()

    fun fazerLogin(email: String, senha: String) {
        // Carregando is set before the coroutine starts, so the screen swaps the button for the
        // spinner at once.
        _estado.value = LoginState.Carregando
        viewModelScope.launch {
            _estado.value = try {
                val response = ApiClient.apiService.login(LoginRequest(email = email, senha = senha))
                val usuario = response.body()?.usuario
                // Success needs all three: a 2xx response, a body whose status is "success", and a
                // non-null usuario. Any other answer becomes Erro, which shows the server's
                // message when there is one and otherwise a fixed text.
                if (response.isSuccessful && response.body()?.status == "success" && usuario != null) {
                    LoginState.Sucesso(usuario.id, usuario.empresaId, usuario.nome)
                } else {
                    LoginState.Erro(response.body()?.message ?: "E-mail ou senha inválidos.")
                }
            } catch (e: Exception) {
                LoginState.Erro("Falha de conexão com o servidor.")
            }
        }
    }
}
